/*
 * A pac4j authorization generator that turns a role attribute of the user profile into profile
 * roles. The attribute name comes from the Keycloak config. Its value is flattened to text and
 * split into labels. Each label is then mapped through the manager's Keycloak role mapper, or
 * added as is when no mapping is configured.
 */
package com.torrerio.services.security;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.pac4j.core.authorization.generator.AuthorizationGenerator;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.profile.UserProfile;

public class RoleAuthGenerator implements AuthorizationGenerator {

    @Override
    public Optional<UserProfile> generate(WebContext webContext, SessionStore sessionStore, UserProfile profile) {
        // The profile is marked remembered before any role checks, so this also happens when no
        // roles are found.
        profile.setRemembered(true);
        final KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
        String roleLabel = null;
        Object obj = profile.getAttribute(keycloakConfig.getRoleAttribute());
        if (obj != null) {
            // Quotes are stripped, so a value such as ["a", "b"] becomes [a, b].
            roleLabel = obj.toString().replace("\"", "");
        }
        if (StringUtils.isEmpty(roleLabel)) {
            return Optional.of(profile);
        }
        // Splits on any of '[', ' ', ']' and ','. So [a, b] yields a and b, with no empty tokens.
        String[] roles = StringUtils.split(roleLabel,"[ ],");
        final Map<String, List<String>> map = Manager.getInstance().getKeycloakRoleMapper();
        // With a mapper, a label that has no entry or maps to an empty list adds nothing.
        if (map != null && map.size() > 0) {
            for (String role : roles) {
                List<String> roleList = map.get(role);
                if (CollectionUtils.isNotEmpty(roleList)) {
                    profile.addRoles(roleList);
                }
            }
        } else {
            profile.addRoles(Arrays.asList(roles));
        }

        return Optional.of(profile);
    }
}
