/*
 * Declares storage and lookup of GPAJob records: add, fetch by ids, paged search and
 * permission-checked deletion.
 */
package com.torrerio.iportal.gpa.component;

import com.torrerio.iportal.gpa.commontypes.GPAJobSearchParameter;
import com.torrerio.iportal.web.commontypes.GPAJob;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * Job??ïŋ―ïŋ―ïŋ?
 */
public interface GPAJobsComponent {

    /**
     * Reports success as a boolean rather than by throwing.
     */
    public boolean addJob(GPAJob GPAJob);

    public List<GPAJob> getJob(List<String> ids);

    /**
     * Unlike getJob, takes the acting user, and hasDeletePermission below takes the same ids and
     * user pair.
     */
    public boolean deleteJob(List<String> ids, User user);

    /**
     * ?ïŋ―ïŋ―ïŋ―ĖģĖĢïŋ―ïŋ―ïŋ―
     * @return
     */
    public Page<GPAJob> getJobs(GPAJobSearchParameter visitParameter);

    /**
     * ïŋ―Ðķïŋ―ÃŧïŋïŋïŋïŋÉūïŋïŋļïŋ―ïŋ―ïŋïŋïŋïŋïŋ―ïŋïŋïŋ?
     *
     * @param id
     * @param user
     * @return
     */
    boolean hasDeletePermission(List<String> id, User user);
}
