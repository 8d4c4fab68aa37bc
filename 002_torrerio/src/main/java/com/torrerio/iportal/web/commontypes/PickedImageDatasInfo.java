/*
 * Record of picked image data with an id, a creation time and the files as one string, reachable
 * only through getters and setters.
 */
package com.torrerio.iportal.web.commontypes;

public class PickedImageDatasInfo {

    private Integer id;

    private String files;

    private Long createTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }
}
