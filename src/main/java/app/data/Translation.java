/*
 * Holds the title and subtitle of a place or venue in one language, one entry per language in
 * their translation lists.
 */
package app.data;

/**
 * Title and subtitle in one language; the subtitle can be null.
 */
public class Translation {
    private final String language;
    private final String title;
    private final String subtitle;

    Translation(String language, String title, String subtitle) {
        this.language = language;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
