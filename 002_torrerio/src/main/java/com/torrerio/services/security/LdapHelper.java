/*
 * Looks up users and their groups in an LDAP directory and maps group names to application roles.
 * Setters supply the context factory, search root, user naming attribute and a map from group
 * common name to role list. Each search opens a system context, runs a subtree search under the
 * root, and closes the context in finally. getUserRoles resolves the user's DN, finds
 * groupOfNames, groupOfUniqueNames and posixGroup entries that list the user, and turns each
 * group's cn into roles through the map. update walks the LDAP-authorized users held by Manager,
 * removing those no longer found and rewriting roles that differ.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.realm.ldap.LdapContextFactory;
import org.apache.shiro.realm.ldap.LdapUtils;
import org.slf4j.cal10n.LocLogger;

public class LdapHelper {
    private LdapContextFactory ldapContextFactory;
    private String rootDN;
    private String userNamingAttribute;
    /**
     * Keyed by the trimmed cn that searchLdap returns for a group, not by a full DN; a group with
     * no entry contributes no roles.
     */
    private Map<String, List<String>> rules;
    private static ResourceManager resources = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(LdapHelper.class,resources);
    public void setLdapContextFactory(LdapContextFactory ldapContextFactory) {
        this.ldapContextFactory = ldapContextFactory;
    }

    public void setRootDN(String rootDN) {
        this.rootDN = rootDN;
    }

    public void setRules(Map<String, List<String>> rules) {
        this.rules = rules;
    }

    public void setUserNamingAttribute(String userNamingAttribute) {
        this.userNamingAttribute = userNamingAttribute;
    }

    public Set<String> getUserRoles(String userName) {
        String userDN = escapeFilterValue(getUserDN(userName));
        // For user u with DN D the filter is
        // (|(&(objectClass=groupOfNames)(member=D))(&(objectClass=groupOfUniqueNames)(uniqueMember=D))(&(objectClass=posixGroup)(memberUid=u))),
        // so a user in any of the three group styles matches; the escaped DN goes into the first
        // two clauses and the escaped name into the third.
        String groupFilter = "(|" + groupOfNamesFilter(userDN) + uniqueGroupOfNamesFilter(userDN)
                + postXiGroupFilter(userName) + ")";
        List<String> dns = searchLdap(groupFilter);
        Set<String> userRoles = new HashSet<>();
        for (String dn : dns) {
            // Although the variable is named dns, its entries are group common names from
            // extractCommonName, matched against the rules keys; roles from several groups are
            // merged, and duplicates collapse in the set.
            List<String> roles = rules.get(dn);
            if (CollectionUtils.isNotEmpty(roles)) {
                userRoles.addAll(roles);
            }
        }
        return userRoles;
    }

    public List<String> getAllRoles() {
        // Returns the cn of every group of the three supported object classes, not role names, and
        // repeats a name when two groups share a cn.
        return searchLdap(allGroupFilter());
    }

    public String getUserDN(String userName) {
        String userDN = null;
        if(ldapContextFactory == null || StringUtils.isBlank(rootDN)){
            // Without a context factory or rootDN this returns the "{0}" placeholder rather than null.
            return "{0}";
        }
        LdapContext ldapContext = null;
        try {
            ldapContext = ldapContextFactory.getSystemLdapContext();
            SearchControls sctrls = new SearchControls();
            sctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // Only the first match is used; when nothing matches or the search throws, the method
            // returns null.
            NamingEnumeration<SearchResult> entries = ldapContext.search(rootDN, buildUserFilter(userName), sctrls);
            while (entries != null && entries.hasMore()) {
                SearchResult result = entries.next();
                userDN = result.getNameInNamespace();
                break;
            }
        } catch (NamingException e) {
            logger.debug(e.getMessage(),e);
        } finally {
            LdapUtils.closeContext(ldapContext);
        }
        return userDN;
    }

    private List<String> searchLdap(String filter) {
        List<String> roles = new ArrayList<>();
        // Without configuration no search is tried and an empty list comes back, so getUserRoles
        // then yields no roles.
        if(ldapContextFactory == null || StringUtils.isBlank(rootDN)){
            return roles;
        }
        LdapContext ldapContext = null;
        try {
            ldapContext = ldapContextFactory.getSystemLdapContext();
            SearchControls sctrls = new SearchControls();
            sctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // On a NamingException partway through the results, the names gathered so far are
            // still returned.
            NamingEnumeration<SearchResult> entries = ldapContext.search(rootDN, filter, sctrls);
            if (entries != null) {
                while (entries.hasMore()) {
                    SearchResult result = entries.next();
                    String cn = extractCommonName(result);
                    if (StringUtils.isNotBlank(cn)) {
                        roles.add(StringUtils.trim(cn));
                    }
                }
            }
        } catch (NamingException e) {
            logger.debug(e.getMessage(),e);
        } finally {
            LdapUtils.closeContext(ldapContext);
        }
        return roles;
    }

    private String buildUserFilter(String userName) {
        String escapedName = escapeFilterValue(userName);
        // With no attribute configured, the user is matched on uid; for example, attribute cn and
        // user a*b give (cn=a\2ab).
        return StringUtils.isBlank(userNamingAttribute) ? "(uid=" + escapedName + ")" : "(" + userNamingAttribute + "=" + escapedName + ")";
    }

    // 转义LDAP过滤器中的特殊字符
    private static String escapeFilterValue(String value) {
        // A null value passes through as null. Otherwise the five characters below are replaced
        // with backslash-hex forms, so a(b)* becomes a\28b\29\2a and they match as literal text
        // instead of acting as filter syntax.
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (char ch : value.toCharArray()) {
            switch (ch) {
                case '\\':
                    builder.append("\\5c");
                    break;
                case '*':
                    builder.append("\\2a");
                    break;
                case '(':
                    builder.append("\\28");
                    break;
                case ')':
                    builder.append("\\29");
                    break;
                case '\0':
                    builder.append("\\00");
                    break;
                default:
                    builder.append(ch);
            }
        }
        return builder.toString();
    }

    public boolean update() {
        // Users outside the LDAP_AUTHORIZED group are skipped.
        for (User user : Manager.getInstance().getAllUsers()) {
            if (user.isUserGroup("LDAP_AUTHORIZED")) {
                // userExists answers true when LDAP is unconfigured or a lookup fails, so removal
                // happens only after a search that succeeds and finds nothing.
                if (!userExists(user.name)) {
                    //用户不存在，则删除
                    Manager.getInstance().removeUser(user.name);
                    continue;
                }
                //检查用户角色是否需要更新
                Set<String> roleSet = getUserRoles(user.name);
                if(ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())){
                    // The added role takes part in the comparison below, so on this product type a
                    // stored role list must also contain PORTAL_USER to count as matching.
                    roleSet.add("PORTAL_USER");
                }
                if (!rolesMatch(roleSet, user.roles)) {
                    //更新用户角色信息
                    user.roles = roleSet.toArray(new String[roleSet.size()]);
                    Manager.getInstance().alterUser(user.name, user);
                }
            }
        }
        // No return path gives false; LDAP lookup errors are logged at debug level by the helpers
        // rather than reported here.
        return true;
    }

    private boolean userExists(String userName) {
        if (ldapContextFactory == null || StringUtils.isBlank(rootDN)) {
            return true;
        }
        LdapContext ldapContext = null;
        try {
            ldapContext = ldapContextFactory.getSystemLdapContext();
            SearchControls sctrls = new SearchControls();
            sctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            NamingEnumeration<SearchResult> entries = ldapContext.search(rootDN, buildUserFilter(userName), sctrls);
            // hasMore on the first result is enough to show the user exists; the entries
            // themselves are not read.
            return entries != null && entries.hasMore();
        } catch (NamingException e) {
            // A failed lookup does not show that the user is gone, so the user is kept.
            logger.debug(e.getMessage(),e);
            return true;
        } finally {
            LdapUtils.closeContext(ldapContext);
        }
    }

    private String groupOfNamesFilter(String userFilter) {
        return "(&(objectClass=groupOfNames)(member=" + userFilter + "))";
    }

    private String uniqueGroupOfNamesFilter(String userFilter) {
        return "(&(objectClass=groupOfUniqueNames)(uniqueMember=" + userFilter + "))";
    }

    private String postXiGroupFilter(String userName) {
        return "(&(objectClass=posixGroup)(memberUid=" + escapeFilterValue(userName) + "))";
    }

    private String allGroupFilter() {
        return "(|" + "(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)(objectClass=posixGroup))";
    }

    /**
     * Compares without regard to order: the sizes must match and each array entry must be in the
     * set, so {A,B} against [B,A] matches while {A} against [A,B] does not; both empty or null
     * counts as a match, and only one empty does not.
     */
    private static boolean rolesMatch(Set<String> roleSet, String[] roles) {
        if (CollectionUtils.isEmpty(roleSet) && ArrayUtils.isEmpty(roles)) {
            return true;
        }
        if (ArrayUtils.isEmpty(roles) || roleSet == null || roles.length != roleSet.size()) {
            return false;
        }
        for (int i = 0, length = roles.length; i < length; i++) {
            if (!roleSet.contains(roles[i])) {
                return false;
            }
        }
        return true;
    }

    private static String extractCommonName(SearchResult searchResult) {
        Attributes attributes = searchResult.getAttributes();
        if (attributes == null) {
            return null;
        }
        Attribute commonName = attributes.get("cn");

        if (commonName == null) {
            return null;
        }

        // The attribute is turned into text and cut after its first colon, so the text cn: admins
        // becomes " admins", which searchLdap trims to admins; text without a colon is kept whole.
        String dn = String.valueOf(commonName);
        if (StringUtils.contains(dn, ':')) {
            dn = StringUtils.substringAfter(dn, ":");
        }
        return dn;

    }

}
