/*
 * Converts a workflow's visual layout between an IWorkflowUI object and a DOM "ui" element, in
 * both directions. serializeFrom reads the optional sections items, relations, groups, modelLabels
 * and customUIS from an Element and fills a new DefaultWorkflowUI. serializeTo rebuilds the same
 * sections as elements created from the Document held by the instance. Item, relation and model
 * label objects are built by the inherited getItemUi, getRelationUi and getModelLabelUi. Positions
 * are stored as x, y, width and height child elements, and relation bend points as a JSON array.
 */
package com.torrerio.sps.core.serializer.xml;

import cn.hutool.core.util.ArrayUtil;

import com.alibaba.fastjson.JSON;
import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.AbstractWorkflowUiSerializer;
import com.torrerio.sps.core.ui.ICustomUI;
import com.torrerio.sps.core.ui.IGroupUI;
import com.torrerio.sps.core.ui.IItemUI;
import com.torrerio.sps.core.ui.IModelLabelUI;
import com.torrerio.sps.core.ui.IRelationUI;
import com.torrerio.sps.core.ui.IWorkflowUI;
import com.torrerio.sps.core.ui.Point;
import com.torrerio.sps.core.ui.impls.DefaultCustomUI;
import com.torrerio.sps.core.ui.impls.DefaultGroupUI;
import com.torrerio.sps.core.ui.impls.DefaultWorkflowUI;
import com.torrerio.sps.core.utils.XmlUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlWorkflowUISerializer extends AbstractWorkflowUiSerializer {


  private final static Logger logger = LoggerFactory.getLogger(XmlWorkflowUISerializer.class);

  /**
   * Factory for every element serializeTo creates. Under the DOM rules, the returned element
   * belongs to this document and can only be inserted into it (or imported into another).
   */
  private final Document document;

  /**
   * Only the write side uses the document; serializeFrom works on whatever element it is given.
   */
  public XmlWorkflowUISerializer(Document document) {
    this.document = document;
  }

  @Override
  public IWorkflowUI serializeFrom(Object node) {
    // Any non-Element input, null included, yields null rather than an empty layout.
    if (!(node instanceof Element)) {
      return null;
    }
    IWorkflowUI workflowUI = new DefaultWorkflowUI();
    Element element = (Element) node;

    Element itemsNode = XmlUtils.getChildElementNodeByName(element, "items");
    if (itemsNode != null) {
      Element[] itemNodes = XmlUtils.getChildElementNodesByName(itemsNode, "item");
      for (Element itemNode : itemNodes) {
        Element boundsNode = XmlUtils.getChildElementNodeByName(itemNode, "bounds");
        // An item without bounds is logged and left out, while the remaining items still load.
        if (boundsNode == null) {
          logger.error("bounds must be specified.");
          continue;
        }
        // The four getIntContent values are passed positionally as x, y, width and height, the
        // same order appendBounds uses when writing.
        workflowUI.addItem(getItemUi(
          XmlUtils.getContent(itemNode, "id"),
          XmlUtils.getIntContent(boundsNode, "x"),
          XmlUtils.getIntContent(boundsNode, "y"),
          XmlUtils.getIntContent(boundsNode, "width"),
          XmlUtils.getIntContent(boundsNode, "height")));
      }
    }
    Element relationsNode = XmlUtils.getChildElementNodeByName(element, "relations");
    if (relationsNode != null) {
      Element[] relationNodes = XmlUtils.getChildElementNodesByName(relationsNode, "relation");
      for (Element relationNode : relationNodes) {
        IRelationUI relationUi = getRelationUi(
          XmlUtils.getContent(relationNode, "from"),
          XmlUtils.getContent(relationNode, "to"),
          XmlUtils.getContent(relationNode, "id")
        );
        // When getRelationUi returns null, the relation is dropped without a log entry.
        if (relationUi != null) {
          String pointsContent = XmlUtils.getContent(relationNode, "points");
          if (!StringUtils.isNullOrEmpty(pointsContent)) {
            // The text is the JSON array that serializeRelation wrote with JSON.toJSONString.
            // Points are added in array order, so the bend sequence survives a round trip; an
            // absent or empty points element leaves the relation with no points.
            List<Point> points = JSON.parseArray(pointsContent, Point.class);
            Arrays.stream(points.toArray(new Point[0])).forEach(relationUi::addPoint);
          }
          workflowUI.addRelation(relationUi);
        }
      }
    }
    //分组信息
    Optional.ofNullable(XmlUtils.getChildElementNodeByName(element, "groups"))
      .ifPresent(groupsNode -> parseGroups(workflowUI, groupsNode));

    Optional.ofNullable(XmlUtils.getChildElementNodeByName(element, "modelLabels"))
      .ifPresent(modelLabels -> parseModelLabels(workflowUI, modelLabels));

    Element customUIsNode = XmlUtils.getChildElementNodeByName(element, "customUIS");
    if (customUIsNode != null) {
      Element[] customUINodes = XmlUtils.getChildElementNodesByName(customUIsNode, "customUI");
      for (Element customUINode : customUINodes) {
        String id = XmlUtils.getContent(customUINode, "id");
        // A custom UI without an id is logged and skipped.
        if (!StringUtils.isNullOrEmpty(id)) {
          ICustomUI customUI = new DefaultCustomUI(id);
          // Each value element's key and value attributes become one entry. Per DOM, a missing
          // attribute reads as an empty string rather than null.
          Element[] valueNodes = XmlUtils.getChildElementNodesByName(XmlUtils.getChildElementNodeByName(customUINode, "values"), "value");
          for (Element valueNode : valueNodes) {
            customUI.addValue(valueNode.getAttribute("key"), valueNode.getAttribute("value"));
          }
          workflowUI.addCustomUI(customUI);
        } else {
          logger.error("id must be specified.");
        }
      }
    }
    return workflowUI;
  }

  /**
   * Every group element produces a group added to the layout, even one with no id or title. Only
   * bounds, collapsedBounds and groupItems are optional here.
   */
  private void parseGroups(IWorkflowUI ui, Element groupsNode) {
    Element[] groupNodes = XmlUtils.getChildElementNodesByName(groupsNode, "group");
    for (Element groupNode : groupNodes) {
      //id
      DefaultGroupUI groupUI = new DefaultGroupUI();
      groupUI.setId(XmlUtils.getContent(groupNode, "id"));
      //title
      groupUI.setTitle(XmlUtils.getContent(groupNode, "title"));
      //collapsed
      Optional.ofNullable(XmlUtils.getContent(groupNode, "collapsed"))
        .map(obj -> ConvertorUtils.tryConvert(obj, Boolean.class))
        .ifPresent(groupUI::setCollapsed);
      //connectable
      Optional.ofNullable(XmlUtils.getContent(groupNode, "connectable"))
        .map(obj -> ConvertorUtils.tryConvert(obj, Boolean.class))
        .ifPresent(groupUI::setConnectable);

      // Unlike items, a group without bounds is still kept, just without rectangle bounds.
      Element boundsNode = XmlUtils.getChildElementNodeByName(groupNode, "bounds");
      if (boundsNode != null) {
        int x = XmlUtils.getIntContent(boundsNode, "x");
        int y = XmlUtils.getIntContent(boundsNode, "y");
        int width = XmlUtils.getIntContent(boundsNode, "width");
        int height = XmlUtils.getIntContent(boundsNode, "height");
        groupUI.setRectangleBounds(new Rectangle(x, y, width, height));
      }

      // Collapsed bounds carry only a size: width and height, with no position.
      Element collapsedBoundsNode = XmlUtils.getChildElementNodeByName(groupNode, "collapsedBounds");
      if (collapsedBoundsNode != null) {
        int width = XmlUtils.getIntContent(collapsedBoundsNode, "width");
        int height = XmlUtils.getIntContent(collapsedBoundsNode, "height");
        groupUI.setCollapsedBounds(new Dimension(width, height));
      }

      Element groupItems = XmlUtils.getChildElementNodeByName(groupNode, "groupItems");
      if (groupItems != null) {
        Element[] valueNodes = XmlUtils.getChildElementNodesByName(groupItems, "value");
        // An empty groupItems element leaves the group's items unset rather than setting an empty
        // list.
        if (ArrayUtil.isNotEmpty(valueNodes)) {
          groupUI.setItems(Arrays.stream(valueNodes).map(XmlUtils::getContent).collect(Collectors.toList()));
        }
      }
      ui.addGroup(groupUI);
    }
  }


  /**
   * Mirrors item parsing. The return inside the lambda only skips the current modelLabel, and a
   * null result from getModelLabelUi is not added.
   */
  private void parseModelLabels(IWorkflowUI ui, Element modelLabelsNode) {
    Arrays.stream(XmlUtils.getChildElementNodesByName(modelLabelsNode, "modelLabel"))
      .forEach(modelLabelNode -> {
        Element boundsNode = XmlUtils.getChildElementNodeByName(modelLabelNode, "bounds");
        if (boundsNode == null) {
          logger.error("bounds must be specified.");
          return;
        }
        Optional.ofNullable(getModelLabelUi(
            XmlUtils.getContent(modelLabelNode, "id"),
            XmlUtils.getIntContent(boundsNode, "x"),
            XmlUtils.getIntContent(boundsNode, "y"),
            XmlUtils.getIntContent(boundsNode, "width"),
            XmlUtils.getIntContent(boundsNode, "height")))
          .ifPresent(ui::addModelLabel);
      });
  }

  /**
   * Null data yields a bare "ui" element. Each section is written only when it has entries, in the
   * order items, relations, groups, customUIS, modelLabels. The section names must match those
   * serializeFrom looks up, including "customUIS".
   */
  @Override
  public Element serializeTo(IWorkflowUI data) {
    Element workflowUINode = document.createElement("ui");
    if (data != null) {
      if (data.getItems().length > 0) {
        Element itemsNode = document.createElement("items");
        Arrays.stream(data.getItems())
          .map(this::serializeItem)
          .forEach(itemsNode::appendChild);
        workflowUINode.appendChild(itemsNode);
      }
      if (data.getRelations().length > 0) {
        Element relationsNode = document.createElement("relations");
        Arrays.stream(data.getRelations())
          .map(this::serializeRelation)
          .forEach(relationsNode::appendChild);
        workflowUINode.appendChild(relationsNode);
      }

      if (data.getGroups().length > 0) {
        Element groupsNode = document.createElement("groups");
        Arrays.stream(data.getGroups())
          .map(this::serializeGroup)
          .forEach(groupsNode::appendChild);
        workflowUINode.appendChild(groupsNode);
      }

      if (data.getCustomUIs().length > 0) {
        Element customUIsNode = document.createElement("customUIS");
        Arrays.stream(data.getCustomUIs())
          .map(this::serializeCustomUI)
          .forEach(customUIsNode::appendChild);
        workflowUINode.appendChild(customUIsNode);
      }
      if (ArrayUtil.isNotEmpty(data.getModelLabels())) {
        Element modelLabelsNode = document.createElement("modelLabels");
        Arrays.stream(data.getModelLabels())
          .map(this::serializeModelLabel)
          .forEach(modelLabelsNode::appendChild);
        workflowUINode.appendChild(modelLabelsNode);
      }
    }
    return workflowUINode;
  }

  /**
   * Returns null for a null entry. Otherwise builds an item element holding the id and a bounds
   * child.
   */
  private Element serializeItem(IItemUI ui) {
    Element itemNode = null;
    if (ui != null) {
      itemNode = document.createElement("item");
      XmlUtils.appendChild(itemNode, "id", ui.getItemId());
      Element boundsNode = document.createElement("bounds");
      itemNode.appendChild(appendBounds(boundsNode, ui.getX(), ui.getY(), ui.getWidth(), ui.getHeight()));
    }
    return itemNode;
  }

  private Element serializeRelation(IRelationUI ui) {
    Element relationNode = null;
    if (ui != null) {
      relationNode = document.createElement("relation");
      // from, to and id are written as child elements. serializeFrom reads them back by name and
      // passes them to getRelationUi in the order from, to, id.
      XmlUtils.appendChild(relationNode, "from", ui.fromItemId());
      XmlUtils.appendChild(relationNode, "to", ui.toItemId());
      XmlUtils.appendChild(relationNode, "id", ui.getRelationId());
      //折点
      if (ui.getPoints().length > 0) {
        // Points are written only when there is at least one, so a relation without bends has no
        // points element.
        XmlUtils.appendChild(relationNode, "points", JSON.toJSONString(ui.getPoints()));
      }
    }
    return relationNode;
  }


  private Element serializeGroup(IGroupUI ui) {
    Element groupNode = null;
    if (ui != null) {
      groupNode = document.createElement("group");
      XmlUtils.appendChild(groupNode, "id", ui.getId());
      XmlUtils.appendChild(groupNode, "title", ui.getTitle());
      // Both flags are always written as text, for example "false", whether or not they were read
      // from XML.
      XmlUtils.appendChild(groupNode, "collapsed", String.valueOf(ui.isCollapsed()));
      XmlUtils.appendChild(groupNode, "connectable", String.valueOf(ui.isConnectable()));
      Rectangle groupBounds = ui.getRectangleBounds();
      if (groupBounds != null) {
        Element boundsNode = document.createElement("bounds");
        groupNode.appendChild(appendRectangleBounds(boundsNode, groupBounds));
      }

      Dimension collapsedBounds = ui.getCollapsedBounds();
      if (collapsedBounds != null) {
        Element collapsedBoundsNode = document.createElement("collapsedBounds");
        // Dimension reports width and height as doubles; the cast drops the fraction so the stored
        // text is an integer, for example 80.0 becomes "80", which getIntContent can read back.
        XmlUtils.appendChild(collapsedBoundsNode, "width", String.valueOf((int) collapsedBounds.getWidth()));
        XmlUtils.appendChild(collapsedBoundsNode, "height", String.valueOf((int) collapsedBounds.getHeight()));
        groupNode.appendChild(collapsedBoundsNode);
      }
      List<String> items = ui.getItems();
      if (ArrayUtil.isNotEmpty(items)) {
        Element groupItemsNode = document.createElement("groupItems");
        // Each item id becomes its own value element, in list order, which parseGroups restores in
        // the same order.
        items.forEach(item -> XmlUtils.appendChild(groupItemsNode, "value", String.valueOf(item)));
        groupNode.appendChild(groupItemsNode);
      }
    }
    return groupNode;
  }


  private Element serializeCustomUI(ICustomUI ui) {
    Element customUINode = null;
    if (ui != null) {
      customUINode = document.createElement("customUI");
      XmlUtils.appendChild(customUINode, "id", ui.getId());
      Element valuesNode = document.createElement("values");
      Map<String, String> values = ui.getValues();
      // Each map entry becomes a value element with key and value attributes, written in the map's
      // iteration order. The values element is appended even when the map is empty, which reads
      // back as a custom UI with no values.
      for (String key : values.keySet()) {
        Element valueNode = document.createElement("value");
        valueNode.setAttribute("key", key);
        valueNode.setAttribute("value", values.get(key));
        valuesNode.appendChild(valueNode);
      }
      customUINode.appendChild(valuesNode);
    }
    return customUINode;
  }

  /**
   * Same shape as serializeItem, so parseModelLabels can read it with the same bounds layout.
   */
  private Element serializeModelLabel(IModelLabelUI ui) {
    Element modelLabelNode = null;
    if (ui != null) {
      modelLabelNode = document.createElement("modelLabel");
      XmlUtils.appendChild(modelLabelNode, "id", ui.getId());
      Element boundsNode = document.createElement("bounds");
      modelLabelNode.appendChild(appendBounds(boundsNode, ui.getX(), ui.getY(), ui.getWidth(), ui.getHeight()));
    }
    return modelLabelNode;
  }

  /**
   * Writes the four children in a fixed order and returns the same element, so callers can append
   * it inline.
   */
  private Element appendBounds(Element element, int x, int y, int width, int height) {
    XmlUtils.appendChild(element, "x", String.valueOf(x));
    XmlUtils.appendChild(element, "y", String.valueOf(y));
    XmlUtils.appendChild(element, "width", String.valueOf(width));
    XmlUtils.appendChild(element, "height", String.valueOf(height));
    return element;
  }

  private Element appendRectangleBounds(Element element, Rectangle rectangle) {
    // Rectangle stores int fields and its getters widen them to double, so these casts give back
    // the exact original values.
    return appendBounds(element, (int) rectangle.getX(), (int) rectangle.getY(), (int) rectangle.getWidth(), (int) rectangle.getHeight());
  }
}
