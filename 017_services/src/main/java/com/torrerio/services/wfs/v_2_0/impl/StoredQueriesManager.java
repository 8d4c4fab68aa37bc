/*
 * Lists and describes the stored queries that the WFS 2.0 service offers, which here is only
 * GetFeatureById. Each call builds the query objects afresh through queries(), and each
 * StoredQuery supplies both its list entry and its full description.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.wfs.v_2_0.ParameterExpressionType;
import net.opengis.wfs.v_2_0.QueryExpressionTextType;
import net.opengis.wfs.v_2_0.StoredQueryDescriptionType;
import net.opengis.wfs.v_2_0.StoredQueryListItemType;
import net.opengis.wfs.v_2_0.Title;

/**
 * 管理存储查询(Stored Query)。
 */
public class StoredQueriesManager {
  private StoredQueriesManager() {}

  /**
   * Returns a new manager on every call; managers hold no state, so any instance gives the same
   * answers.
   */
  public static StoredQueriesManager instance() {
    return new StoredQueriesManager();
  }

  public List<StoredQueryListItemType> listAll() {
    StoredQuery[] queries = queries();
    List<StoredQueryListItemType> list = new ArrayList<StoredQueryListItemType>(queries.length);
    for (int i = 0; i < queries.length; i++) {
      list.add(queries[i].listItem());
    }
    return list;
  }

  public List<StoredQueryDescriptionType> describeAll() {
    StoredQuery[] queries = queries();
    List<StoredQueryDescriptionType> list = new ArrayList<StoredQueryDescriptionType>(
        queries.length);
    for (int i = 0; i < queries.length; i++) {
      list.add(queries[i].description());
    }
    return list;
  }

  /**
   * Matches the ID ignoring case and returns null when nothing matches; storedQueryID must be
   * non-null.
   */
  public StoredQueryDescriptionType describe(String storedQueryID) {
    StoredQuery[] queries = queries();
    for (int i = 0; i < queries.length; i++) {
      if (storedQueryID.equalsIgnoreCase(queries[i].description().getId())) {
        return queries[i].description();
      }
    }
    return null;
  }

  /**
   * Only one stored query is registered, so the list and describe results hold one entry each.
   */
  private StoredQuery[] queries() {
    return new StoredQuery[] {new GetFeatureByIDQuery()};
  }

  private static interface StoredQuery {
    /**
     * 获取列表项。
     */
    StoredQueryListItemType listItem();

    /**
     * 获取详细信息。
     */
    StoredQueryDescriptionType description();
  }

  private static class GetFeatureByIDQuery implements StoredQuery {
    private static final String QUERY_ID = "urn:ogc:def:query:OGC-WFS::GetFeatureById";

    @Override
    public StoredQueryListItemType listItem() {
      StoredQueryListItemType item = new StoredQueryListItemType();
      item.setId(QUERY_ID);
      item.setTitle(title());
      // This empty list is replaced a few lines below, so the item ends with one return feature
      // type whose local part and prefix are empty.
      item.setReturnFeatureType(new ArrayList<QName>());

      List<QName> featureTypes = new ArrayList<QName>();
      featureTypes.add(new QName("http://www.gisvendor.example", "", ""));
      item.setReturnFeatureType(featureTypes);

      return item;
    }

    @Override
    public StoredQueryDescriptionType description() {
      StoredQueryDescriptionType item = new StoredQueryDescriptionType();
      item.setId(QUERY_ID);
      QueryExpressionTextType text = new QueryExpressionTextType();
      // The expression text is marked private and carries no query body, only its language.
      text.setIsPrivate(true);
      text.setLanguage("urn:ogc:def:queryLanguage:OGC-WFS::WFS_QueryExpression");
      item.setQueryExpressionText(Arrays.asList(text));
      item.setTitle(title());
      // Declares a single parameter named ID of XML Schema string type.
      ParameterExpressionType parameterType = new ParameterExpressionType();
      parameterType.setName("ID");
      parameterType.setType(new QName("http://www.w3.org/2001/XMLSchema", "string",
          "xs"));
      item.setParameter(Arrays.asList(parameterType));
      return item;
    }

    /**
     * The English title reuses the query ID as its text.
     */
    private List<Title> title() {
      Title t = new Title();
      t.setLang("en");
      t.setValue(QUERY_ID);
      return Arrays.asList(t);
    }
  }
}
