/*
 * A model entry built on WebAppObject that adds a summary and a download count. The count starts
 * at 0 rather than null, so a new model reads zero downloads.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GPAModel extends WebAppObject {

    public String summary;

    public Integer downloadCount = 0;

    public GPAModel() {
    }

    @Override
    public int hashCode() {
        // Appends the same fifteen fields that equals compares, inherited ones first and the two
        // local ones last.
        final HashCodeBuilder builder = new HashCodeBuilder(20180707, 20180711);
        builder.append(this.id).append(this.name).append(this.description).append(this.content)
                .append(this.createTime).append(this.updateTime).append(this.userName).append(this.nickname)
                .append(this.thumbnail).append(this.visitCount).append(this.authorizeSetting).append(this.tags)
                .append(this.favoriteCount).append(this.summary).append(this.downloadCount);
        return builder.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Null, identity and exact-class checks run before the field comparison, so a subclass
        // instance never equals a GPAModel.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        GPAModel rhs = (GPAModel) obj;

        // Once one pair differs, the later appends return at once and isEquals gives false.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, rhs.id);
        builder.append(this.name, rhs.name);
        builder.append(this.description, rhs.description);
        builder.append(this.content, rhs.content);
        builder.append(this.createTime, rhs.createTime);
        builder.append(this.updateTime, rhs.updateTime);
        builder.append(this.userName, rhs.userName);
        builder.append(this.nickname, rhs.nickname);
        builder.append(this.thumbnail, rhs.thumbnail);
        builder.append(this.visitCount, rhs.visitCount);
        builder.append(this.authorizeSetting, rhs.authorizeSetting);
        builder.append(this.tags, rhs.tags);
        builder.append(this.favoriteCount, rhs.favoriteCount);
        builder.append(this.summary, rhs.summary);
        builder.append(this.downloadCount, rhs.downloadCount);

        return builder.isEquals();
    }
}
