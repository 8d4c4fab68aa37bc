/*
 * Stores and queries GP job records through the job DAO. Deletion is gated: deleteJob asks
 * hasDeletePermission, which lets the DAO decide from the job ids and the user's name, and throws
 * before anything is deleted when that check fails.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.gpa.commontypes.GPAJobSearchParameter;
import com.torrerio.iportal.gpa.component.GPAJobsComponent;
import com.torrerio.iportal.web.commontypes.GPAJob;
import com.torrerio.iportal.web.dao.GPAJobDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * gp服务中作业记录在iportal的保存、查询等操作
 */
@Component("gpaJobsComponent")
public class GPAJobsComponentImpl implements GPAJobsComponent {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(GPAJobsComponentImpl.class);

    @Autowired
    private GPAJobDao gpaJobDao;

    @Override
    public boolean addJob(GPAJob gpaJob) {
        // Any creation time set by the caller is overwritten with the current time in milliseconds
        // before the insert.
        gpaJob.createTime = System.currentTimeMillis();
        return gpaJobDao.insertGPAJob(gpaJob);
    }

    @Override
    public List<GPAJob> getJob(List<String> jobIds) {
        return gpaJobDao.selectGPAJobByJobIds(jobIds);
    }

    @Override
    public boolean deleteJob(List<String> jobIds, User user) {
        if (!this.hasDeletePermission(jobIds, user)) {
            // Callers who fail the check get an HTTP 401 exception with a localized message, and
            // no job is deleted.
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        return gpaJobDao.deleteGPAJobByJobIds(jobIds);
    }

    @Override
    public Page<GPAJob> getJobs(GPAJobSearchParameter jobSearchParameter) {
        return gpaJobDao.selectGPAJobs(jobSearchParameter);
    }

    @Override
    public boolean hasDeletePermission(List<String> jobIds, User user) {
        // Only the user's name reaches the DAO, so the decision depends on the name alone and not
        // on other fields of the user.
        return this.gpaJobDao.hasDeletePermission(jobIds, user.name);
    }
}
