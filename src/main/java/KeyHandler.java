// Interface for handling logical keys.
public interface KeyHandler {
    /**
     * The screens here either advance their own state or forward the key to SelectMenu.
     */
    void onKey(int key);
}
