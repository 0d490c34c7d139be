/*
 * Background thread that fetches the query with the given count from MessageService, hands the
 * result to the target list screen, then signals it.
 */
package unnamed;

public final class FetchThread extends Thread{
    private String query;
    private int count;
    private MessengerCanvas target;

    public FetchThread(String query, int count, MessengerCanvas screen){
        this.query = query;
        this.count = count;
        this.target = screen;
    }

    public final void run(){
        ((MessageListScreen)this.target).showFolder(MessageService.getInstance().fetchObject(this.query, null, true, this.count));
        this.target.signal();
    }
}
