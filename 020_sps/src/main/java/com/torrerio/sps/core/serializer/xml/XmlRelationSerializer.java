/*
 * Converts workflow relations to and from <relation> XML elements. Reading checks the element
 * name, takes the key, from, to, fromOutputName and toInput texts, and passes them with the
 * element to the inherited createRelation. Writing records the relation's class name as key, the
 * ids of both ends, one type-specific extra child and, when present, a filter element. Filters go
 * through an XmlFilterSerializer built on the same Document, which serializeTo and getFilter both
 * use.
 */
package com.torrerio.sps.core.serializer.xml;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.AbstractRelationSerializer;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterSupport;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.impls.DefaultWorkflowRelation;
import com.torrerio.sps.core.workflow.impls.IORelation;
import com.torrerio.sps.core.workflow.impls.PreconditionRelation;
import com.torrerio.sps.core.workflow.impls.ProcessOutputRelation;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 工作流xml序列化处理
 * 
 */
public class XmlRelationSerializer extends AbstractRelationSerializer {

    private final Document document;
    /**
     * Built on the same document, so filter elements it creates can be appended directly to
     * relation elements.
     */
    private final XmlFilterSerializer filterSerializer;

    public XmlRelationSerializer(Document doc) {
        this.document = doc;
        this.filterSerializer = new XmlFilterSerializer(this.document);
    }

    @Override
    public IRelation<?> serializeFrom(IWorkflow workflow, Object template) {

        if (!(template instanceof Element)) {
            return null;
        }
        Element relationElement = (Element) template;
        // The match is exact and case-sensitive; any other element name yields null.
        if (!relationElement.getNodeName().equals("relation")) {
            return null;
        }
        String key = XmlUtils.getContent(relationElement, "key");
        String from = XmlUtils.getContent(relationElement, "from");
        String to = XmlUtils.getContent(relationElement, "to");
        String fromOutput = XmlUtils.getContent(relationElement, "fromOutputName");
        String toInput = XmlUtils.getContent(relationElement, "toInput");

        // The order differs from the read order above: createRelation takes to, key, toInput and
        // then fromOutput.
        return createRelation(workflow, from, to, key, toInput, fromOutput, relationElement);
    }

    @Override
    public Element serializeTo(IRelation<?> relation) {
        if (this.document == null) {
            return null;
        }
        // Process output relations are never written, so they do not appear in the saved XML.
        if (relation instanceof ProcessOutputRelation) {
            return null;
        }
        Element relationElement = this.document.createElement("relation");
        Element keyElement = this.document.createElement("key");
        // The fully qualified class name becomes the key, which serializeFrom reads back at the
        // "key" child.
        keyElement.setTextContent(relation.getClass().getName());
        relationElement.appendChild(keyElement);

        Element fromElement = this.document.createElement("from");
        // Both ends must be IWorkflowItem instances; otherwise these casts throw
        // ClassCastException.
        fromElement.setTextContent(((IWorkflowItem) relation.getFrom()).getId());
        relationElement.appendChild(fromElement);

        Element toElement = this.document.createElement("to");
        toElement.setTextContent(((IWorkflowItem) relation.getTo()).getId());
        relationElement.appendChild(toElement);

        // At most one of these branches runs. An IORelation stores its target input name, and a
        // PreconditionRelation stores fromOutputName only when it is non-empty.
        if (relation instanceof IORelation) {
            Element toInputEl = this.document.createElement("toInput");
            toInputEl.setTextContent(((IORelation) relation).getToInputName());
            relationElement.appendChild(toInputEl);
        } else if (relation instanceof PreconditionRelation) {
            // PreconditionRelation 相关
            PreconditionRelation precondition = (PreconditionRelation) relation;
            Optional.ofNullable(precondition.getFromOutputKey()).filter(StringUtils::isNotNullOrEmpty).ifPresent(val -> {
                Element fromOutputEl = this.document.createElement("fromOutputName");
                fromOutputEl.setTextContent(val);
                relationElement.appendChild(fromOutputEl);
            });
        } else if (relation instanceof DefaultWorkflowRelation){
            // 特殊工作流关系默认不序列化
            if (!((DefaultWorkflowRelation) relation).isSerializable()) {
                return null;
            }
        }

        // The filter element is appended last, after the key, from, to and type-specific children.
        if (relation instanceof IFilterSupport) {
            IFilter<?> filter = ((IFilterSupport) relation).getFilter();
            Optional.ofNullable(filter).filter(Objects::nonNull).map(this.filterSerializer::serializeTo)
                    .ifPresent(relationElement::appendChild);
        }
        return relationElement;

    }

    @Override
    public IFilter<?> getFilter(Object template) {
        if (!(template instanceof Element)) {
            return null;
        }
        Element relationElement = (Element) template;
        // Reads the <filter> child of the relation element and hands it to the shared filter
        // serializer.
        Element filterElement = XmlUtils.getChildElementNodeByName(relationElement, "filter");
        IFilter<?> filter = this.filterSerializer.serializeFrom(filterElement);
        return filter;
    }

}
