/*
 * Loads PNG images by numeric id from a pack chosen for the screen resolution. The pack index is
 * found once by testing which variant of image 28 loads, and is kept in AppCore.screenType. A
 * failed load is reported through AppCore.showError and returns null.
 */
import javax.microedition.lcdui.Image;

// Loads images from /gfx/<resolution>[d]-<id>.png
public final class ResourceManager {
    
    public final Image getImage(int id) {
        if ( AppCore.screenType < 0 ) AppCore.screenType = detectResolution();
        int r = AppCore.screenType;
        try {
            // A 'd' is added after the pack index when paymentEnabled is set. Id 5 in pack 2 loads
            // /gfx/2d-5.png, otherwise /gfx/2-5.png.
            return Image.createImage(
                "/gfx/"+r+(AppCore.paymentEnabled?"d":"")+"-"+id+".png");
        } catch (Exception e) {
            AppCore.getInstance().showError(
                "ResourceManager::GetImage(id:"+id+"), pack:"+r+" - "+e.getMessage());
            return null;
        }
    }

    public static int detectResolution() {
        // Tries each index from the current screenType up to 9 and returns the first one whose
        // plain or 'd' image 28 loads. Returns -1 if none loads.
        for ( int i = AppCore.screenType; i < 10; ++i ) {
            try {
                Image.createImage("/gfx/"+i+"-"+28+".png");
                System.out.println("Current resolution: "+(i));
                return i;
            } catch (Exception e) {
                try {
                    Image.createImage("/gfx/"+i+"d-"+28+".png");
                    System.out.println("Current resolution: "+(i));
                    return i;
                } catch (Exception ignored) {}
            }
        }
        System.out.println("Current resolution: "+(-1));
        return -1;
    }

    public static boolean isDemo() {
        try {
            Image.createImage("/gfx/"+AppCore.screenType+"d-"+28+".png");
            System.out.println("This is demo!");
            return true;
        } catch (Exception e) {}
        return false;
    }
}
