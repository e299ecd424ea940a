/*
 * Records a run of consecutive pages that share one section code, keeping the code, its
 * description and the run's first page number. createSectionList walks a Timone's pages in order
 * and starts a new entry each time the code changes.
 */
package it.taldalor.flipper.models;

import java.io.Serializable;
import java.util.LinkedList;

public class Section implements Serializable {

    private String section;
    private String sectionDescription;

    private int page;

    public Section(Page page) {
        this.section = page.getSection();
        this.sectionDescription = page.getSectionDescription();
        // Throws NumberFormatException when the page number string is not numeric.
        this.page = Integer.parseInt(page.getPgnum());
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSectionDescription() {
        return sectionDescription;
    }

    public void setSectionDescription(String sectionDescription) {
        this.sectionDescription = sectionDescription;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public static LinkedList<Section> createSectionList(Timone timone) {
        LinkedList<Section> sections = new LinkedList<>();
        Section section = null;
        for (Page page : timone.getPages()) {
            if (section != null) {
                // Only consecutive pages are merged. Pages 1 to 4 with codes A, A, B, A give three
                // entries, starting at pages 1, 3 and 4.
                if (!section.getSection().equals(page.getSection())) {
                    section = new Section(page);
                    sections.add(section);
                }
            } else {
                section = new Section(page);
                sections.add(section);
            }
        }
        return sections;
    }
}
