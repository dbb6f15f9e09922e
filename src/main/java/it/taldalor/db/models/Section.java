package it.taldalor.db.models;

/**
 * A section of the issue: its name and the 1-based page it starts on.
 */
public class Section {

    private final String sectionName;
    private final int sectionPage;

    public Section(String sectionName, int sectionPage) {
        this.sectionName = sectionName;
        this.sectionPage = sectionPage;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int getSectionPage() {
        return sectionPage;
    }
}
