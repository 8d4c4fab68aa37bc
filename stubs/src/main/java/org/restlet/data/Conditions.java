// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The conditional headers of a request (If-Match, If-None-Match, If-Modified-Since). */
public class Conditions {
    private List<Tag> match = new ArrayList<>();
    private List<Tag> noneMatch = new ArrayList<>();
    private Date modifiedSince;
    private Date unmodifiedSince;

    public List<Tag> getMatch() {
        return match;
    }

    public void setMatch(List<Tag> match) {
        this.match = match;
    }

    public List<Tag> getNoneMatch() {
        return noneMatch;
    }

    public void setNoneMatch(List<Tag> noneMatch) {
        this.noneMatch = noneMatch;
    }

    public Date getModifiedSince() {
        return modifiedSince;
    }

    public void setModifiedSince(Date modifiedSince) {
        this.modifiedSince = modifiedSince;
    }

    public Date getUnmodifiedSince() {
        return unmodifiedSince;
    }

    public void setUnmodifiedSince(Date unmodifiedSince) {
        this.unmodifiedSince = unmodifiedSince;
    }

    /**
     * The status the conditions lead to for a resource with this tag and modification date: null
     * when the method may go on, 304 for a GET or HEAD whose copy is current, 412 otherwise.
     */
    public Status getStatus(Method method, boolean entityExists, Tag tag, Date modificationDate) {
        boolean safe = Method.GET.equals(method) || Method.HEAD.equals(method);
        if (!match.isEmpty()) {
            boolean matched = false;
            for (Tag t : match) {
                matched |= entityExists && (Tag.ALL.equals(t) || (tag != null && t.getName().equals(tag.getName())));
            }
            if (!matched) {
                return Status.CLIENT_ERROR_PRECONDITION_FAILED;
            }
        }
        if (!noneMatch.isEmpty()) {
            boolean matched = false;
            for (Tag t : noneMatch) {
                matched |= entityExists && (Tag.ALL.equals(t) || (tag != null && t.getName().equals(tag.getName())));
            }
            if (matched) {
                return safe ? Status.REDIRECTION_NOT_MODIFIED : Status.CLIENT_ERROR_PRECONDITION_FAILED;
            }
        } else if (modifiedSince != null && modificationDate != null && safe
                && modificationDate.getTime() / 1000 <= modifiedSince.getTime() / 1000) {
            return Status.REDIRECTION_NOT_MODIFIED;
        }
        if (unmodifiedSince != null && modificationDate != null
                && modificationDate.getTime() / 1000 > unmodifiedSince.getTime() / 1000) {
            return Status.CLIENT_ERROR_PRECONDITION_FAILED;
        }
        return null;
    }

    public boolean hasSome() {
        return !match.isEmpty() || !noneMatch.isEmpty() || modifiedSince != null || unmodifiedSince != null;
    }
}
