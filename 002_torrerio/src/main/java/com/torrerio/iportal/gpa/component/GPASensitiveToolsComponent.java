/*
 * Declares one lookup returning a list of strings, which its Javadoc calls links.
 */
package com.torrerio.iportal.gpa.component;

import java.util.List;

public interface GPASensitiveToolsComponent {

    /**
     * ≥????–Ë“™??º???Ú∑√Œ ??»°?µƒΩÁ√Ê??“ª???–±ÌºØ?œºÚµ????À?????ÍµΩ–¬ÀºÚµ•∏??
     *
     * @return List<String> links
     */
    public List<String> getSensitiveTools();

}
