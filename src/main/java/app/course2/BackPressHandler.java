package app.course2;

/**
 * A screen that handles the back key itself. MainActivity pops one back-stack entry when it
 * answers true.
 */
public interface BackPressHandler {
    boolean onBackPressed();
}
