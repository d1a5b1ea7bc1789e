package com.raldelix.appplayer.model.vk;

/**
 * A row of the search suggestions list: a section header or a suggested query.
 */
public abstract class SuggestionsViewType {

    private final String title;

    SuggestionsViewType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class SectionItem extends SuggestionsViewType {
        public SectionItem(String title) {
            super(title);
        }
    }

    public static class ContentItem extends SuggestionsViewType {
        public ContentItem(String title) {
            super(title);
        }
    }
}
