package dev.nextstep.client;

/** Opens the normal guidebook on the requested lesson. */
public final class LessonFocusScreen extends GuideScreen {
    /**
     * Adds no behaviour. The lesson id goes straight to GuideScreen.
     */
    public LessonFocusScreen(String lessonId) { super(lessonId); }
}
