/*
 * Holds one IM group's header data plus a RecordStoreManager of its members, created with this
 * item as owner; getItemCount counts that manager's keys. setAccount keeps account and label
 * equal, and the constructor fixes index at 1.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An IM contact group: title is the group id, summary the shown name, account/label the IM
 * account it belongs to, count the online members; its contacts (Topics) live in items.
 */
public final class ContentItem extends AbstractItem {
    public String title, summary, account = "";
    public int count;
    public boolean expanded;
    public OrderedTable owner;
    public RecordStoreManager items;

    public ContentItem(OrderedTable owner) {
        this.owner = owner;
        this.index = 1;
        this.label = "";
        this.items = new RecordStoreManager(this);
    }

    public final void setAccount(String account) {
        this.account = account;
        this.label = account;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final int getItemCount() {
        return items.keys.size();
    }

    public final String getTypeName() {
        return title;
    }

    /** Title, summary and account as UTF, "^~" for null. */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(baos);
        d.writeUTF(title == null ? "^~" : title);
        d.writeUTF(summary == null ? "^~" : summary);
        d.writeUTF(account == null ? "^~" : account);
        d.flush();
        return baos.toByteArray();
    }
}
