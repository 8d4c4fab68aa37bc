// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

import java.util.ArrayList;
import java.util.List;

/** What is known of the client: its address and agent. */
public class ClientInfo {
    private String address;
    private int port = -1;
    private String agent;
    private List<Preference<MediaType>> acceptedMediaTypes = new ArrayList<>();

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public List<Preference<MediaType>> getAcceptedMediaTypes() {
        return acceptedMediaTypes;
    }
}
