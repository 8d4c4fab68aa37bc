/*
 * Streams a file named by the "path" request parameter as a download, but only when it resolves
 * inside the application directory and its extension is on the allowlist; otherwise it answers 404
 * or 406. A single-range Range header is honoured with a 206 response and matching Content-Range
 * and Content-Length headers, while any other request gets the whole file. The file is then copied
 * from the start offset for the computed length, and the file and response streams are closed in
 * the finally block once opened.
 */
package com.torrerio.server.host.webapp.servlets;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RegExUtils;

public class LoadOfflineDatasServlet extends HttpServlet {

    private static final long serialVersionUID = -4638751354995503397L;
    /**
     * Extensions are compared exactly against the text after the last dot, so case matters:
     * "a.ZIP" is refused while "a.zip" passes.
     */
    private static final String[] allowpostfixes = new String[] { "zip",
            "rar", "exe", "js", "jsp", "css", "cf", "sym", "lsl", "bru" };

     @Override
    public void service(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String fileName = "";
        String offlinePath = "";
        String filePath = request.getParameter("path");
        // CR and LF become spaces before any other use; RegExUtils returns null for a null input,
        // so the emptiness check below still sees a missing parameter.
        filePath = RegExUtils.replaceAll(filePath, "[\n\r]", " ");
        File file = null;
        FileInputStream fis = null;
        ServletOutputStream os = null;
        String strErrorResult = "The specified file does not exist! ";
        try {
            if (null == filePath || "".equals(filePath)) {
                response.setContentType("text/html;charset=GBK");
                response.getWriter().print(strErrorResult);
                response.setStatus(404); 
                return;
            }
            // The parameter is URL-decoded once more here, so a double-encoded value such as
            // "%2520" ends up as a space.
            filePath = URLDecoder.decode(filePath,"utf-8");
            offlinePath = Tool.getApplicationPath(filePath);
            file = new File(offlinePath);
            fileName = file.getAbsolutePath();
            // A missing file and one outside the application directory get the same 404 text, so
            // the reply does not tell them apart.
            if(!file.exists() || !isInApplicationPath(file)){
                response.setContentType("text/html;charset=GBK");
                response.getWriter().print(strErrorResult);
                response.setStatus(404);
                return;
            }
            // Example: "report.v2.zip" yields "zip" and passes; "README" has no dot and gets 406;
            // "name." yields an empty extension, which is not listed.
            String postfix=file.getName();
            if(postfix.contains(".")){
                postfix = postfix.substring(postfix.lastIndexOf('.') + 1);
                Set<String> whiteList = new HashSet<String>();
                whiteList.addAll(Arrays.asList(allowpostfixes));
                if (!whiteList.contains(postfix)) {
                    response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                    return;
                }
            } else {
                response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                return;
            }
            
            os = response.getOutputStream();
            // The download name is URL-encoded as UTF-8 and stripped of CR and LF before it goes
            // into the header.
            response.setHeader("Content-disposition",
                    RegExUtils.removeAll("attachment;filename=" + URLEncoder.encode(file.getName(),"utf-8"), "[\n\r]"));


            long st = 0;
            long end = -1;
            String range = request.getHeader("Range");
            // Only one range of the form bytes=start-end, bytes=start- or bytes=-suffix is
            // handled; a list containing a comma falls through to the full-length reply with the
            // default status 200.
            if (range != null && range.contains("bytes=") && range.contains("-") && !range.contains(","))
            {
                String t1 = range.substring(range.indexOf("bytes=") + "bytes=".length(), range.indexOf('-'));
                boolean suffix = true;
                if (t1 != null && !"".equals(t1))
                {
                    st = Long.parseLong(t1);
                    suffix = false;
                }
                t1 = range.substring(range.indexOf('-') + 1, range.length());
                if (t1 != null && !"".equals(t1))
                {
                    end = Long.parseLong(t1);
                }
                // Suffix form: "bytes=-500" on a 1200-byte file gives st=700 and end=1199; a
                // suffix larger than the file starts at 0.
                if (suffix && end != -1)
                {
                    st = Math.max(0, file.length() - end);
                    end = file.length() - 1;
                }
                response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);

                // Example: "bytes=100-199" gives Content-Range "bytes 100-199/size" and
                // Content-Length 100; "bytes=100-" has no end, so it runs to the last byte and the
                // length is size minus 100.
                if (end != -1)
                {
                    response.setHeader("Content-Range", "bytes " + st + '-' + end + '/' + file.length());
                    response.setHeader("Content-Length",String.valueOf(end - st + 1));
                }
                else
                {
                    response.setHeader("Content-Range", "bytes " + st + '-' + (file.length() - 1) + '/' + file.length());
                    response.setHeader("Content-Length",String.valueOf(file.length() - st));
                }
            }
            else
            {
            	response.setHeader("Content-Length",String.valueOf(file.length()));
            }

            // Without an end the copy runs from st to the end of the file; with one it is end-st+1
            // bytes, matching the Content-Length sent above.
            long length = file.length() - st;
            // An end before the start leaves the response with its 206 status and headers but no
            // body.
            if (end != -1 && end < st)
            {
                return;
            }
            else if (end != -1 && end >= st)
            {
                length = end - st + 1;
            }


            // copyLarge skips st bytes of the input and then copies at most length bytes to the
            // response.
            fis = new FileInputStream(fileName);
            IOUtils.copyLarge(fis, os, st, length);
        } catch (IOException e) {
            throw e;
        } finally {
            if(fis != null)
            	fis.close();
            if(os != null)
            	os.close();
        }

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, against the canonical form
     * of the root from Tool.getApplicationPath(""), so "a/../../x" is judged by where it really
     * points.
     */
    private static boolean isInApplicationPath(File file) throws IOException {
        String base = new File(Tool.getApplicationPath("")).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator is appended so that a base of /app does not accept /app2/x; the equality
        // test admits the base directory itself.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }


}
