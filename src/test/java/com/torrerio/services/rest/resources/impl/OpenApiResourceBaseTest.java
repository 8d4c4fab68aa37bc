/*
 * Calls the addCommonParameters method of OpenApiResourceBase twice through reflection, on a spec
 * with one POST operation that already carries an id path parameter. The operation must end with
 * four parameters and id still first: the common parameters are added after the operation's own
 * ones, and the second call leaves the count at four.
 */
package com.torrerio.services.rest.resources.impl;

import static org.junit.Assert.assertEquals;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.parameters.PathParameter;

import java.lang.reflect.Method;

import org.junit.Test;

public class OpenApiResourceBaseTest {

    @Test
    public void postKeepsItsOwnParametersBesideTheCommonOnes() throws Exception {
        Operation post = new Operation().addParametersItem(new PathParameter().name("id"));
        OpenAPI oas = new OpenAPI().paths(new Paths().addPathItem("/items/{id}", new PathItem().post(post)));
        Method add = OpenApiResourceBase.class.getDeclaredMethod("addCommonParameters", OpenAPI.class);
        // setAccessible lets invoke reach the method whatever its access modifier.
        add.setAccessible(true);
        OpenApiResourceBase resource = new OpenApiResourceBase();

        add.invoke(resource, oas);
        add.invoke(resource, oas);

        // One parameter of the operation's own plus the common ones make four after two calls, so
        // a repeated call adds no duplicates.
        assertEquals(4, post.getParameters().size());
        assertEquals("id", post.getParameters().get(0).getName());
    }
}
