package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * SnapshotForm handles the screen that lets you take a photo with the camera.
 *
 */
public final class SnapshotForm extends Form implements CommandListener {

    /**
     * For snapshot.
     */
    
    private VideoControl videoControl;

    /**
     * Captured player.
     */
    private static Player player;

    /**
     * Display reference that started the camera.
     */
    private Display display;

    /**
     * Registered listener
     */
    private ChatListener cl;
    
    /**
     * Stores the raw, unscaled snapshot data.
     */
    private byte[] snapshotData;

    /**
     * Image extension ("png" or "jpg") picked from the supported snapshot
     * encodings.
     */
    private String imageExtension="";
    
    /**
     * Type of the snapshot being taken, for example "HP".
     */
    private String retType;
    
    /**
     * Scaled image of the snapshot made, if applicable.
     */
    private Image snapshot=null;
    
    /**
     * Usually a ContentTypePicker or a subclass.
     */
    public Displayable backScreen;

    /**
     * Creates generic snapshot screen and makes sure it is set up right.
     *
     * @param title String item.
     * @param display Display reference that started the camera.
     */
    public SnapshotForm(final String title, final Display display, final ChatListener cl) {
        super(title);
        this.cl = cl;
        this.display = display;
        snapshotData = null;
        setCommandListener(this);

        addCommand(MenuCommands.cancelAction);
        addCommand(MenuCommands.shoot);
    }

    public final void clearItems() {
        deleteAll();
    }

    /**
     * Picks an image extension and starts showing the camera's video on
     * this form.
     */
    public final void startCapture() {
        retType="HP";
            
            clearItems();
            try {
                // Entries are separated by spaces and the text after "=" is tested for "png", then
                // "jp", anywhere in it, so "png", "jpeg" and "image/png" all qualify.
                final String enc=System.getProperty("video.snapshot.encodings");
                final String[] enh=StringUtils.split(enc," ");
                
                for(int i=0;i<enh.length;i++) {
                    final String[] pair=StringUtils.split(enh[i],"=");
                    if(pair!=null && pair.length>1) {
                        imageExtension=pair[1];
                    } else {
                    	imageExtension="";
                    }
                    if (imageExtension.toLowerCase().indexOf("png")>=0) {
                        imageExtension="png";
                        break;
                    } else if (imageExtension.toLowerCase().indexOf("jp")>=0) {
                        imageExtension="jpg";
                        break;
                    }
                }
                // Defaults to png only when the last entry had no value; a last value containing
                // neither png nor jp is kept as it is.
                if(imageExtension.equals("")) {
                    imageExtension="png";
                }
                // Start the player and get its window screen.
                updateCommands(0);
                player=Manager.createPlayer("capture://video");
                player.realize();
                videoControl=(VideoControl) player.getControl("VideoControl");
                if (videoControl!=null) {
                    final Item videoItem=(Item) videoControl.initDisplayMode(videoControl.USE_GUI_PRIMITIVE,null); 
                    videoItem.setLayout(Item.LAYOUT_CENTER);
                    append(videoItem);
                    // The form is made current before switching the video to full screen.
                    display.setCurrent(this);
                    videoControl.setDisplayFullScreen(true);
                }
                
                player.start();
            } catch (Exception ex) {
                // Shown as text on the form, as takeSnapshot does.
                append(ex.toString());
            }
    }

    /**
     * Stops capturing the image.
     */
    private void stopCapture() {
        // player is static, so this releases the one player shared by all forms.
        synchronized(this) {
            stopPlayer();
            if (player!=null) {
                player.deallocate();
                player.close();
                player=null;
            }
        }
    }


    /**
     * Safety method to stop player.
     */
    private static void stopPlayer() {
        if (player!=null) {
            try {
                player.stop();
            } catch (MediaException ignore) {
                ;
            }
        }
    }

    /**
     *
     * @param c Command of a menu command.
     * @param s Displayable where the command executed.
     */
    public final void commandAction(final Command c, final Displayable s) {
        // backScreen must be a ContentTypePicker here, or the cast fails after the listener was
        // already told.
        if (c==MenuCommands.cancelAction) {
            stopCapture();
            clearItems();
            snapshotData=null;
            cl.onCancel();
            ((ContentTypePicker)backScreen).clearSendScreen();
        } else if (c==MenuCommands.okMainAlt) {
            stopCapture();
            clearItems();
            String ext=null;
            // An extension is passed only for the "HP" type; any other type gets null.
            if (retType.equals("HP")) {
                ext=imageExtension;
            }
            // The listener hears nothing when no snapshot was taken.
            if (snapshotData!=null) {
                cl.onContactAdded(retType,snapshotData,0,snapshotData.length,ext, snapshot);
            }
            ((ContentTypePicker)backScreen).clearSendScreen();
        } else if (c==MenuCommands.shoot) {
            takeSnapshot();
        } else if (c==MenuCommands.reshoot) {
        	// Discard the current image, then run the capture() command.
            snapshotData=null;
            clearItems();
            stopCapture();
            
            startCapture();
        }
    }

    /**
     * Takes the snapshot on a new thread and shows it.
     */
    private void takeSnapshot() {
        // Runs off the command thread, so commandAction returns without waiting for the camera.
        new Thread() {
            public final void run() {
                try {
                    // Taken in the encoding the extension names.
                    snapshotData=videoControl.getSnapshot(imageExtension.equals("png") ? "encoding=png" : "encoding=jpeg");
                    player.stop();
                    clearItems();
                    renderSnapshot();
                    updateCommands(1);
                } catch (Exception e) {
                    // Failures are shown as text on the form instead of being thrown.
                    append(e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Renders the image we just captured, scaled down.
     */
    private void renderSnapshot() {
        videoControl.setVisible(false);
        if(snapshotData!=null) {
            // snapshotData keeps the unscaled bytes; only the displayed copy is scaled.
            snapshot=ImageTools.scaleImage(Image.createImage(snapshotData, 0, snapshotData.length),120);
            append(new ImageItem(null, snapshot, ImageItem.LAYOUT_LEFT, null));
        }
    }

    private void updateCommands(final int step) {
        // All four commands are removed and Cancel re-added, so a negative step leaves only
        // Cancel.
        removeCommand(MenuCommands.cancelAction);
        removeCommand(MenuCommands.shoot);
        removeCommand(MenuCommands.okMainAlt);
        removeCommand(MenuCommands.reshoot);
        addCommand(MenuCommands.cancelAction);
        if(step<0) {
            return;
        }
        // Step 0 offers Shoot, step 1 offers OK and Reshoot; only the "HP" type gets these.
        if(retType.equals("HP")) {
            if(step==0) {
                addCommand(MenuCommands.shoot);
            } else if(step==1) {
                addCommand(MenuCommands.okMainAlt);
                addCommand(MenuCommands.reshoot);
            }
        }    
    }

}
