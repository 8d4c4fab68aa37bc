/*
 * Checks how Monitor keeps cluster members by id. Updates add or replace members and removals drop
 * them. A ClusterMembersChangeListener deploys data and repository config to members that join or
 * change.
 */
package com.torrerio.services.cluster;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.Config;
import com.torrerio.server.impl.control.ClusterMembersChangeListener;
import com.torrerio.services.cluster.api.DataDeploy;
import com.torrerio.services.cluster.api.Monitor;
import com.torrerio.services.cluster.api.RepositoryConfigDeploy;
import com.torrerio.services.components.commontypes.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MonitorTest {

    @Test
    public void joiningAndChangedMembersGetTheDataAndRepositoryConfig() {
        final List<String> deployed = new ArrayList<>();
        // The data deploy records only deployInstance calls. The repository deploy records
        // deployTo, and the other methods do nothing.
        DataDeploy dataDeploy = new DataDeploy() {
            @Override
            public void deployInstance(String serverId, String... instanceNames) {
                deployed.add("data:" + serverId);
            }

            @Override
            public void synchronizeConfig(Config config, Set<String> availableServiceNames) {
            }

            @Override
            public void updateWorkspace(String path) {
            }

            @Override
            public void dispose() {
            }
        };
        RepositoryConfigDeploy repositoryDeploy = new RepositoryConfigDeploy() {
            @Override
            public void deployTo(Member member) {
                deployed.add("repository:" + member.id);
            }

            @Override
            public void dispose() {
            }
        };
        Monitor monitor = new Monitor();
        monitor.addClusterMembersListener(new ClusterMembersChangeListener(dataDeploy, repositoryDeploy));

        Member member = new Member();
        member.id = "node-1";
        monitor.update(member);
        member.port = 8090;
        // Changing the port and updating again counts as a change, so it deploys a second time.
        // That gives four entries, two per update, with the first from the data deploy and the
        // last from the repository deploy.
        monitor.update(member);
        // Removing the same id twice adds no deployments. The second removal of an absent id
        // leaves the member list empty without failing.
        monitor.remove("node-1");
        monitor.remove("node-1");

        assertEquals(4, deployed.size());
        assertEquals("data:node-1", deployed.get(0));
        assertEquals("repository:node-1", deployed.get(3));
        assertEquals(0, monitor.getMembers().size());
    }

    @Test
    public void anUpdateReplacesTheMemberOfTheSameId() {
        Monitor monitor = new Monitor();
        Member first = new Member();
        first.id = "a";
        first.port = 1;
        monitor.update(first);
        Member second = new Member();
        second.id = "a";
        second.port = 2;
        // The second member has the same id, so it replaces the first rather than adding a new
        // entry, and port 2 is the one kept.
        monitor.update(second);

        assertEquals(1, monitor.getMembers().size());
        assertEquals(2, monitor.getMembers().get(0).port);
    }
}
