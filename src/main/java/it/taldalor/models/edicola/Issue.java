/*
 * A plain mutable holder of an issue's descriptive strings, each with an unchecked getter and
 * setter, so any field stays null until it is set.
 */
package it.taldalor.models.edicola;

/**
 * An issue recorded in ConfigurationDB once downloaded.
 */
public class Issue {

    /**
     * Every value is kept as a string, including version and both cover references; nothing here
     * converts, validates or compares them, so callers must parse or check them themselves.
     */
    private String newspaper, newspaperDescription, edition, editionDescription, issue, issueDescription,
            version, coverLow, coverHigh;

    public String getNewspaper() { return newspaper; }
    public void setNewspaper(String newspaper) { this.newspaper = newspaper; }
    public String getNewspaperDescription() { return newspaperDescription; }
    public void setNewspaperDescription(String newspaperDescription) { this.newspaperDescription = newspaperDescription; }
    public String getEdition() { return edition; }
    public void setEdition(String edition) { this.edition = edition; }
    public String getEditionDescription() { return editionDescription; }
    public void setEditionDescription(String editionDescription) { this.editionDescription = editionDescription; }
    public String getIssue() { return issue; }
    public void setIssue(String issue) { this.issue = issue; }
    public String getIssueDescription() { return issueDescription; }
    public void setIssueDescription(String issueDescription) { this.issueDescription = issueDescription; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getCoverLow() { return coverLow; }
    public void setCoverLow(String coverLow) { this.coverLow = coverLow; }
    public String getCoverHigh() { return coverHigh; }
    public void setCoverHigh(String coverHigh) { this.coverHigh = coverHigh; }
}
