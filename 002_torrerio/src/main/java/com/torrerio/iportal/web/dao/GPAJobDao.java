/*
 * Stores GPA job records keyed by String job ids. It covers insert, batch lookup, paged search,
 * batch delete, and a check of whether one user may delete a list of jobs.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.gpa.commontypes.GPAJobSearchParameter;
import com.torrerio.iportal.web.commontypes.GPAJob;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface GPAJobDao {

	boolean insertGPAJob(GPAJob gpaJob);
	
	List<GPAJob> selectGPAJobByJobIds(List<String> jobIds);
	
	Page<GPAJob> selectGPAJobs(GPAJobSearchParameter searchParameter);
	
	boolean deleteGPAJobByJobIds(List<String> jobIds);
	
	boolean hasDeletePermission(List<String> jobIds, String userName);
}
