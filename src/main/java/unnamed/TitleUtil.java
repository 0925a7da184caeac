package unnamed;

/**
 * 记录会话列表标题是否被点击（点击标题后列表回到顶部）
 */
public class TitleUtil {

    private static volatile boolean titleClicked = false;

    public static void setTitleClicked(boolean clicked) {
        titleClicked = clicked;
    }

    /**
     * Returns the flag and clears it, so one click is handled once.
     */
    public static boolean consumeTitleClicked() {
        boolean clicked = titleClicked;
        titleClicked = false;
        return clicked;
    }
}
