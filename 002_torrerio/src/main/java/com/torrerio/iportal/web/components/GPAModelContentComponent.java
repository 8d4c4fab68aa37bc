/*
 * Declares how a GPA model's content is streamed as a download through a servlet response, or read
 * and replaced as XML text by model id.
 */
package com.torrerio.iportal.web.components;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface GPAModelContentComponent {

	public void downloadGPAModelById(HttpServletRequest req, HttpServletResponse resp, String filename, String zipPath,
			Integer id, String fileName1);

	public String getXMLContent(Integer id);

	public boolean updateGPAModelXMLContent(Integer id, String content);

}
