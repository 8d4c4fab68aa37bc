/*
 * Converts a workflow to and from an XML DOM document rooted at a processflow element, each
 * section handled by its own serializer bound to one shared Document. Reading in serializeFrom
 * walks the sections in a fixed order, each section placed into a Workflow: metadata under
 * additional, model properties, processes, datas, groups, relations, environments, model labels
 * and UI. The saved input values of processes are applied only after all of that, when variable
 * references can be looked up. Writing in writeWorkflow appends the sections in a similar order
 * under a new root; thumbnails are collected into the importElement field while metadata is
 * written and appended last. The file-path variants build a second serializer on a loaded or empty
 * document and delegate to it.
 */
package com.torrerio.sps.core.serializer.xml;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.system.SystemUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.impls.CollectionValueProviderImpl;
import com.torrerio.sps.core.serializer.AbstractWorkflowSerializer;
import com.torrerio.sps.core.serializer.AdditionalInfosSupplier;
import com.torrerio.sps.core.serializer.DefaultProductInfosSupplier;
import com.torrerio.sps.core.serializer.WorkflowSerializeUtils;
import com.torrerio.sps.core.ui.IWorkflowUI;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.utils.WorkflowUtils;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IGroupItem;
import com.torrerio.sps.core.workflow.IModelLabel;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.ISimpleEnvironment;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.MetaInfo;
import com.torrerio.sps.core.workflow.impls.Workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("all")
public class XmlWorkflowSerializer extends AbstractWorkflowSerializer {

	/**
	 * Every section serializer created in initSerializers is bound to this document, so the
	 * elements they build belong to it and can be appended under its root.
	 */
	private Document document;
	private XmlProcessItemSerializer processItemSerializer;
	private XmlDataItemSerializer dataItemSerializer;
	private XmlGroupSerializer groupSerializer;
	private XmlRelationSerializer relationSerializer;
	private XmlEnvironmentSerializer environmentSerializer;
	private XmlWorkflowUISerializer uiSerializer;
	private XmlModelLabelSerializer modelLabelSerializer;
	private XmlModelPropertiesSerializer modelPropertiesSerializer;
	/**
	 * Keyed by each supplier's own name, which becomes an element name under additional when
	 * writing; only the varargs constructor fills it, so the other constructors write no
	 * additional section at all.
	 */
	private final Map<String, AdditionalInfosSupplier> additionalInfosSuppliers = new HashMap<>();

	/**
	 * Filled during serializeFrom with process items' failure messages and cleared at the start of
	 * each read, so it reflects only the most recent read.
	 */
	private List<String> errorMessages = new ArrayList<>();

	@Override
	public List<String> getErrorMessages() {
		// Returns a copy, so callers cannot change the list this serializer clears and refills.
		return new ArrayList<>(errorMessages);
	}

	/**
	 * Leaves the document and section serializers null: serializeFrom() then returns null and
	 * serializeTo(workflow) writes nothing, while the file-path variants still work because they
	 * build their own serializer.
	 */
	public XmlWorkflowSerializer() {
	}

	public XmlWorkflowSerializer(Document document) {
		initSerializers(document);
	}

	public XmlWorkflowSerializer(Document document, AdditionalInfosSupplier... additionalInfosSupplier) {
		initSerializers(document);
		// A later supplier with the same name replaces an earlier one; "productInfos" gets the
		// default supplier only when none was given under that name.
		if (ArrayUtil.isNotEmpty(additionalInfosSupplier)) {
			for (AdditionalInfosSupplier supplier : additionalInfosSupplier) {
				this.additionalInfosSuppliers.put(supplier.getAdditionalInfosName(), supplier);
			}
		}
		if (!additionalInfosSuppliers.containsKey("productInfos")) {
			additionalInfosSuppliers.put("productInfos", new DefaultProductInfosSupplier());
		}
	}

	/**
	 * Each section serializer captures the document at construction, so this must run whenever the
	 * document is set; assigning the field alone would leave them building nodes for another
	 * document.
	 */
	private void initSerializers(Document document) {
		this.document = document;
		this.processItemSerializer = new XmlProcessItemSerializer(this.document);
		this.dataItemSerializer = new XmlDataItemSerializer(this.document);
		this.groupSerializer = new XmlGroupSerializer(this.document);
		this.relationSerializer = new XmlRelationSerializer(this.document);
		this.environmentSerializer = new XmlEnvironmentSerializer(this.document);
		this.uiSerializer = new XmlWorkflowUISerializer(this.document);
		this.modelLabelSerializer = new XmlModelLabelSerializer(this.document);
		this.modelPropertiesSerializer = new XmlModelPropertiesSerializer(this.document);
	}

	public Document getDoc() {
		return document;
	}

	//1. 文档获取为空判断; 2. 工作流名称为空判断
	@Override
	public IWorkflow serializeFrom() {
		// Returns null when there is no document, no processflow element or an empty name; groups
		// and relations are read after processes and datas and receive the workflow already
		// holding those items.
		errorMessages.clear();
		if (this.document == null) {
			return null;
		}
		Element processElement = XmlUtils.getChildElementNodeByName(this.document, "processflow");
		if (processElement == null) {
			return null;
		}
		String name = XmlUtils.getContent(processElement, "name");
		if (StringUtils.isNullOrEmpty(name)) {
			return null;
		}
		MetaInfo metaInfo = new MetaInfo();
		// Each child of additional is matched by element name to a meta field; only unmatched
		// names fall through to the generic map handling below.
		Element additionalElement = XmlUtils.getChildElementNodeByName(processElement, "additional");
		if (additionalElement != null) {
			Arrays.stream(XmlUtils.getChildElementNodes(additionalElement)).forEach(element -> {
				String nodeName = element.getNodeName();
				switch (nodeName) {
					case "author":
						metaInfo.setAuthor(element.getTextContent());
						// This return leaves only the lambda for the current child, acting like a
						// continue in the loop over additional's children.
						return;
					case "summary":
						metaInfo.setSummary(element.getTextContent());
						return;
					case "tags":
						List<String> tags = Arrays.stream(XmlUtils.getChildElementNodes(element))
								.map(Node::getTextContent).collect(Collectors.toList());
						metaInfo.setTags(tags);
						return;
					case "created":
						SAFE_CONSUMER.accept(() -> metaInfo.setCreated(parseTimestamp(element)));
						return;
					case "lastUpdated":
						SAFE_CONSUMER.accept(() -> metaInfo.setLastUpdated(parseTimestamp(element)));
						return;
					case "thumbnail":
						// The src text is a key, not the image: the thumbnail is the text of the
						// element with that name under processflow's import section, the layout
						// createAdditionalElement writes; a missing src, import or key leaves the
						// thumbnail unset.
						Optional.ofNullable(XmlUtils.getChildElementNodeByName(element, "src"))
								.map(Node::getTextContent)
								.ifPresent(value -> Optional.ofNullable(XmlUtils.getChildElementNodeByName(processElement, "import"))
								.map(importElement -> XmlUtils.getChildElementNodeByName(importElement, value))
								.map(Node::getTextContent).ifPresent(metaInfo::setThumbnail));
						return;
					default:
				}
				// Example: <productInfos><version>2</version></productInfos> stores additional
				// infos productInfos → {version → 2}; a child with no element children adds
				// nothing.
				Element[] additionalInfos = XmlUtils.getChildElementNodes(element);
				if (ArrayUtil.isEmpty(additionalInfos)) {
					return;
				}
				Map<String, String> infos = new HashMap<>();
				for (Element infoElement : additionalInfos) {
					String fieldName = infoElement.getNodeName();
					String content = XmlUtils.getContent(infoElement);
					// Fields with no name or empty text are skipped, and a map that ends up empty
					// is not stored.
					if (StringUtils.isNullOrEmpty(fieldName) || StringUtils.isNullOrEmpty(content)) {
						continue;
					}
					infos.put(fieldName, content);
				}
				if (MapUtil.isNotEmpty(infos)) {
					metaInfo.getAdditionalInfos().put(nodeName, infos);
				}
			});
		}
		String title = XmlUtils.getContent(processElement, "title");
		Workflow workflow = new Workflow(name, metaInfo);
		// The lastUpdated read from the file is held here and written back at the very end,
		// replacing whatever the building steps below leave on the meta info; if it is null here,
		// the write-back is skipped.
		Long lastUpdated = metaInfo.getLastUpdated();
		workflow.setTitle(title);
		Optional.ofNullable(XmlUtils.getContent(processElement, "description"))
				.filter(StringUtils::isNotNullOrEmpty)
				.ifPresent(workflow::setDescription);

		SAFE_CONSUMER.accept(() -> Optional.ofNullable(XmlUtils.getChildElementNodeByName(processElement, "modelProperties"))
				.map(modelPropertiesSerializer::serializeFrom)
				.ifPresent(workflow::setModelProperties)
		);

		// Maps each process item to the input-value elements its serializer returned; they are
		// applied only after every section is read, so variable references are located in a fully
		// built workflow.
		Map<IProcessItem, Element[]> itemElements = new HashMap<>();
		Element processesElement = XmlUtils.getChildElementNodeByName(processElement, "processes");
		if (processesElement != null) {
			Arrays.stream(XmlUtils.getChildElementNodesByName(processesElement, "process"))
					.forEach(element -> SAFE_CONSUMER.accept(() -> {
						Tuple2<IProcessItem, Element[]> tuple = processItemSerializer.serializeFrom(element);
						if(tuple != null) {
							itemElements.put(tuple.o1(), tuple.o2());
							workflow.addWorkflowItem(tuple.o1());
						} else {
							// A null result leaves the process out of the workflow and records the
							// serializer's failure message when it has one.
							if (StringUtils.isNotNullOrEmpty(processItemSerializer.getFailedMsg())) {
								errorMessages.add(processItemSerializer.getFailedMsg());
							}
						}
					}));
		}

		Element datasElement = XmlUtils.getChildElementNodeByName(processElement, "datas");
		if (datasElement != null) {
			Arrays.stream(XmlUtils.getChildElementNodesByName(datasElement, "data"))
					.forEach(element -> SAFE_CONSUMER.accept(() -> {
						// A data item that fails to parse is dropped without any message.
						IDataItem item = dataItemSerializer.serializeFrom(element);
						if(item != null) {
							workflow.addWorkflowItem(item);
						}
					}));
		}

		Element groupsElement = XmlUtils.getChildElementNodeByName(processElement, "groups");
		if (groupsElement != null) {
			// Groups are added in file order; createGroupsElement writes innermost groups first,
			// so each group's nested groups are already in the workflow when it is read.
			Arrays.stream(XmlUtils.getChildElementNodesByName(groupsElement, "group"))
					.forEach(element -> SAFE_CONSUMER.accept(() -> Optional.ofNullable(groupSerializer.serializeFrom(workflow, element))
							.ifPresent(workflow::addWorkflowItem)));
		}

		Element relationsElement = XmlUtils.getChildElementNodeByName(processElement, "relations");
		if (relationsElement != null) {
			Arrays.stream(XmlUtils.getChildElementNodesByName(relationsElement, "relation"))
					.forEach(element -> SAFE_CONSUMER.accept(() -> {
						// A relation is connected only when the serializer returns one.
						IRelation relation = relationSerializer.serializeFrom(workflow, element);
						if(relation != null) {
							workflow.connect(relation);
						}
					}));
		}

		Element environmentsElement = XmlUtils.getChildElementNodeByName(processElement, "environments");
		if (environmentsElement != null) {
			Arrays.stream(XmlUtils.getChildElementNodesByName(environmentsElement, "environment"))
					.forEach(element -> SAFE_CONSUMER.accept(() -> environmentSerializer.serializeFrom(workflow, element)));
		}

		Element modelLabelsElement = XmlUtils.getChildElementNodeByName(processElement, "modelLabels");
		if(modelLabelsElement != null) {
			Arrays.stream(XmlUtils.getChildElementNodesByName(modelLabelsElement, "modelLabel"))
					.forEach(modelLabelElement -> SAFE_CONSUMER.accept(() -> {
						IModelLabel modelLabel = modelLabelSerializer.serializeFrom(modelLabelElement);
						initModelLabel(workflow, modelLabel);
					}));
		}

		Element uiElement = XmlUtils.getChildElementNodeByName(processElement, "ui");
		if (uiElement != null) {
			SAFE_CONSUMER.accept(() -> {
				IWorkflowUI config = uiSerializer.serializeFrom(uiElement);
				if (config != null) {
					workflow.setUIConfig(config);
				}
			});
		}

		SAFE_CONSUMER.accept(() -> applyAllItemElements(itemElements));
		Optional.ofNullable(lastUpdated).ifPresent(workflow.getMetaInfo()::setLastUpdated);
		return workflow;
	}

	/**
	 * Missing or empty text yields the current time in milliseconds; otherwise the text must be a
	 * decimal long, e.g. "12345" gives 12345, and any other text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private Long parseTimestamp(Element element) {
		return Optional.ofNullable(element.getTextContent())
				.filter(StringUtils::isNotNullOrEmpty)
				.map(Long::parseLong).orElse(System.currentTimeMillis());
	}

	@Override
	public IWorkflow serializeFrom(String filePath) {
		// Reads through a new serializer on the loaded document, passing on this serializer's
		// process item serializer when there is one, then copies that serializer's error messages
		// into this one.
		Document doc = XmlUtils.getDocument(filePath);
		XmlWorkflowSerializer serializer = new XmlWorkflowSerializer(doc);
		if (this.processItemSerializer != null) {
			serializer.setProcessItemSerializer(this.processItemSerializer);
		}
		IWorkflow workflow = serializer.serializeFrom();
		errorMessages.clear();
		errorMessages.addAll(serializer.errorMessages);
		return workflow;
	}

	private void applyAllItemElements(Map<IProcessItem, Element[]> itemElements) {
		if(itemElements == null) {
			return;
		}
		for(Map.Entry<IProcessItem, Element[]> entry : itemElements.entrySet()) {
			applyItemElements(entry.getKey(), entry.getValue());
		}
	}

	private void applyItemElements(IProcessItem item, Element[] inputValueElements) {
		if(item == null || ArrayUtil.isEmpty(inputValueElements)) {
			return;
		}
		for(Element valueElement : inputValueElements) {
			applyItemElement(item, valueElement);
		}
	}

	/**
	 * Restores one saved input value onto a process item: a single input gets one provider, a
	 * collection input gets a provider with one item per child of values.
	 */
	private void applyItemElement(IProcessItem processItem, Element inputValueElement) {
		if(processItem == null || inputValueElement == null) {
			return;
		}
		// inputName selects the input on the item's process parameters; an unknown name is logged
		// and that value element skipped.
		String inputName = XmlUtils.getContent(inputValueElement, "inputName");
		IInput input = processItem.getProcess().getParameters().getInput(inputName);
		if(input == null) {
			LoggerUtils.warn(XmlWorkflowSerializer.class, StrUtil.format("Can not find input named {}.", inputName));
			return;
		}
		String format = XmlUtils.getContent(inputValueElement, "format");
		// Missing encrypted text means false; Boolean.valueOf is true only for "true" in any
		// letter case.
		boolean encrypted = Optional.ofNullable(XmlUtils.getContent(inputValueElement, "encrypted")).map(Boolean::valueOf).orElse(false);
		if (input instanceof ISingleInput) {
			ISingleDataDefinition definition = (ISingleDataDefinition) input.getDataDefinition();
			Element valueElement = XmlUtils.getChildElementNodeByName(inputValueElement, "value");
			Element textElement = XmlUtils.getChildElementNodeByName(inputValueElement, "textValue");
			ISingleValueProvider singleValueProvider;
			// textValue wins over value; with neither present resolveValueProvider gets a null
			// element and returns null, and that null is what setValueProvider receives.
			if(textElement != null) {
				singleValueProvider = (ISingleValueProvider) resolveValueProvider(processItem, format, definition, textElement, encrypted);
			} else {
				singleValueProvider = (ISingleValueProvider) resolveValueProvider(processItem, format, definition, valueElement, encrypted);
			}
			input.setValueProvider(singleValueProvider);
		} else if (input instanceof ICollectionInput) {
			// Each item is resolved against the collection's item definition, cast to a single
			// definition.
			ICollectionValueProvider valueProvider = new CollectionValueProviderImpl<>((ICollectionDataDefinition) input.getDataDefinition());
			IDataDefinition definition = ((ICollectionInput) input).getDataDefinition().getItemDefinition();
			Element valuesElement = XmlUtils.getChildElementNodeByName(inputValueElement, "values");
			if(valuesElement == null) {
				return;
			}
			Element[] valueElements = XmlUtils.getChildElementNodes(valuesElement);
			if(ArrayUtil.isEmpty(valueElements)) {
				return;
			}
			for(Element valueElement : valueElements) {
				IValueProvider itemValueProvider = resolveValueProvider(processItem, format, (ISingleDataDefinition) definition, valueElement, encrypted);
				if(itemValueProvider != null) {
					valueProvider.addItem((ISingleValueProvider) itemValueProvider);
				}
			}
			// Only a provider with at least one resolved item is set; otherwise the input keeps
			// the provider it already had.
			if(valueProvider.size() > 0){
				input.setValueProvider(valueProvider);
			}
		}
	}

	/**
	 * Without a variable child, the element's text is turned into a literal value by
	 * WorkflowSerializeUtils; with one, the value comes from the variable found along its chain of
	 * location elements.
	 */
	private IValueProvider resolveValueProvider(IProcessItem item, String dataFormat, ISingleDataDefinition definition, Element itemValueElement, boolean encrypted) {
		if (item == null || itemValueElement == null || definition == null) {
			return null;
		}
		Element variableElement = XmlUtils.getChildElementNodeByName(itemValueElement, "variable");
		if (variableElement == null) {
			return WorkflowSerializeUtils.resolveValue(XmlUtils.getContent(itemValueElement), dataFormat, definition, encrypted);
		}
		Element locationsElement = XmlUtils.getChildElementNodeByName(variableElement, "locations");
		if (locationsElement == null) {
			return null;
		}
		Element[] locations = XmlUtils.getChildElementNodesByName(locationsElement, "location");
		if (ArrayUtil.isEmpty(locations)) {
			return null;
		}
		// The first location is resolved from the process item and each later one inside the
		// variable found before it; e.g. with three locations, if the second yields null the loop
		// stops and null is returned.
		IVariable top = resolveTopVariable(item, locations[0]);
		for(int i = 1; i < locations.length && top != null; i++) {
			top = resolveInnerVariable(top, locations[i]);
		}
		return Optional.ofNullable(top).map(IVariable::getValueProvider).orElse(null);
	}

	/**
	 * Reads owner, member and variableName from one location element and looks the variable up
	 * from the process item; resolveInnerVariable does the same relative to the parent variable.
	 */
	private IVariable resolveTopVariable(IProcessItem item, Element topVariableElement) {
		if (topVariableElement == null) {
			return null;
		}
		String owner = XmlUtils.getContent(topVariableElement, "owner");
		String member = XmlUtils.getContent(topVariableElement, "member");
		String variableName = XmlUtils.getContent(topVariableElement, "variableName");
		return locateTopVariable(item, owner, member, variableName);
	}

	private IVariable resolveInnerVariable(IVariable parent, Element innerVariableElement) {
		if (innerVariableElement == null) {
			return null;
		}
		String owner = XmlUtils.getContent(innerVariableElement, "owner");
		String member = XmlUtils.getContent(innerVariableElement, "member");
		String variableName = XmlUtils.getContent(innerVariableElement, "variableName");
		return locateInnerVariable(parent, owner, member, variableName);
	}

	@Override
	public void serializeTo(IWorkflow workflow) {
		writeWorkflow(workflow);
	}

	private void writeWorkflow(IWorkflow workflow) {
		// Sections go under the root in this order: header, model properties, processes, datas,
		// groups, relations, environments, model labels, UI, then import; processes, datas,
		// relations and environments are appended even when empty.
		if (workflow == null || this.document == null) {
			return;
		}
		Element root = createProcessflowElement(this.document, workflow);
		// DOM allows one document element, so a second write into the same document fails here;
		// saveWorkflowToFile uses a fresh empty document each time.
		this.document.appendChild(root);

		SAFE_CONSUMER.accept(() -> Optional.ofNullable(modelPropertiesSerializer.serializeTo(workflow.getModelProperties())).ifPresent(root::appendChild));

		Element processesElement = createProcessesElement(this.document, workflow);
		root.appendChild(processesElement);

		Element datasElement = createDatasElement(this.document, workflow);
		root.appendChild(datasElement);

		SAFE_CONSUMER.accept(() -> Optional.ofNullable(createGroupsElement(this.document, workflow)).ifPresent(root::appendChild));

		Element relationsElement = createRelationsElement(this.document, workflow);
		root.appendChild(relationsElement);

		Element environmentsElement = createEnvironmentsElement(this.document, workflow);
		root.appendChild(environmentsElement);

		Optional.ofNullable(createModelLabelsElement(this.document, workflow)).ifPresent(root::appendChild);

		SAFE_CONSUMER.accept(() -> root.appendChild(uiSerializer.serializeTo(workflow.getUIConfig())));
		// importElement is filled by createAdditionalElement during createProcessflowElement
		// above, so it must be appended after the header is built; resetting it keeps the next
		// write from reusing it.
		if (importElement != null) {
			root.appendChild(importElement);
			importElement = null;
		}
	}

	@Override
	public void serializeTo(IWorkflow workflow, String filePath) {
		saveWorkflowToFile(workflow, filePath);
	}

	/**
	 * Writes through a new serializer on an empty document, built with this serializer's
	 * additional infos suppliers.
	 */
	private void saveWorkflowToFile(IWorkflow workflow, String filePath) {
		// A fresh serializer and document per call keeps importElement and the root of this
		// serializer's own document untouched.
		Document doc = XmlUtils.getEmptyDocument();
		XmlWorkflowSerializer serializer = new XmlWorkflowSerializer(doc,
				additionalInfosSuppliers.values().toArray(new AdditionalInfosSupplier[0]));
		serializer.serializeTo(workflow);
		XmlUtils.saveXmlPrettily(filePath, doc);
	}

	/**
	 * Name, title and description are always written, in that order, before the additional
	 * section.
	 */
	private Element createProcessflowElement(Document document, IWorkflow workflow) {
		Element flowElement = document.createElement("processflow");
		Element name = document.createElement("name");
		name.setTextContent(workflow.getName());
		flowElement.appendChild(name);

		Element title = document.createElement("title");
		title.setTextContent(workflow.getTitle());
		flowElement.appendChild(title);

		Element description = document.createElement("description");
		description.setTextContent(workflow.getDescription());
		flowElement.appendChild(description);

		SAFE_CONSUMER.accept(() -> {
			Element additionalElement = createAdditionalElement(document, workflow.getMetaInfo());
			if(additionalElement != null) {
				flowElement.appendChild(additionalElement);
			}
		});

		return flowElement;
	}

	/**
	 * Shared between createAdditionalElement, which creates and fills it, and writeWorkflow, which
	 * appends and clears it.
	 */
	private Element importElement;

	private Element createAdditionalElement(Document document, MetaInfo metaInfo) {
		// With no suppliers, nothing about meta info is written, not even author or timestamps.
		if (MapUtil.isEmpty(additionalInfosSuppliers)) {
			return null;
		}

		List<Element> additionalInfos = new ArrayList<>();
		String summary = metaInfo.getSummary();
		if (StringUtils.isNotNullOrEmpty(summary)) {
			Element summaryElement = document.createElement("summary");
			summaryElement.setTextContent(summary);
			additionalInfos.add(summaryElement);
		}

		List<String> tags = metaInfo.getTags();
		if (CollUtil.isNotEmpty(tags)) {
			Element tagsElement = document.createElement("tags");
			tags.forEach(t -> XmlUtils.appendChild(tagsElement, "value", t));
			additionalInfos.add(tagsElement);
		}

		String thumbnail = metaInfo.getThumbnail();
		if(StringUtils.isNotNullOrEmpty(thumbnail)) {
			// One import element holds every thumbnail of this write; the thumbnail element stores
			// only the generated key under src.
			if (importElement == null) {
				importElement = document.createElement("import");
			}
			Element thumbnailElement = this.document.createElement("thumbnail");
			// The key is "import_" plus the first 8 characters of a random dash-free UUID, giving
			// an element name such as import_3f2a9c01 that serializeFrom looks up under import.
			String srcValue = "import_" + IdUtil.fastSimpleUUID().substring(0, 8);
			XmlUtils.appendChild(thumbnailElement, "src", srcValue);
			XmlUtils.appendChild(importElement, srcValue, thumbnail);
			additionalInfos.add(thumbnailElement);
		}

		String author = metaInfo.getAuthor();
		// An empty author falls back to the name of the operating-system user running the write.
		if(StringUtils.isNullOrEmpty(author)) {
			author = SystemUtil.getUserInfo().getName();
		}
		Element authorElement = document.createElement("author");
		authorElement.setTextContent(author);
		additionalInfos.add(authorElement);

		// Timestamps are written as decimal text by String.valueOf, which parseTimestamp reads
		// back with Long.parseLong.
		Long created = metaInfo.getCreated();
		Element createdElement = document.createElement("created");
		createdElement.setTextContent(String.valueOf(created));
		additionalInfos.add(createdElement);

		Long lastUpdated = metaInfo.getLastUpdated();
		Element lastUpdatedElement = document.createElement("lastUpdated");
		lastUpdatedElement.setTextContent(String.valueOf(lastUpdated));
		additionalInfos.add(lastUpdatedElement);

		// When getAdditionalInfos returns a map, supplier entries are put into that same map
		// object, replacing any entry of the same name read from a file.
		Map<String, Map<String, String>> infosMap = Optional.ofNullable(metaInfo.getAdditionalInfos()).orElse(new HashMap<>());
		for (Map.Entry<String, AdditionalInfosSupplier> entry : this.additionalInfosSuppliers.entrySet()) {
			String name = entry.getKey();
			AdditionalInfosSupplier supplier = entry.getValue();
			if (StringUtils.isNullOrEmpty(name) || supplier == null || supplier.isEmpty()) {
				continue;
			}
			Map<String, String> infos = supplier.getInfos();
			if (MapUtil.isEmpty(infos)) {
				continue;
			}
			infosMap.put(name, infos);
		}

		// Each entry becomes an element named after the info name, with one child per field
		// holding its value.
		infosMap.forEach((name, infos) -> {
			Element additionalInfoElement = document.createElement(name);
			infos.forEach((field, value) -> XmlUtils.appendChild(additionalInfoElement, field, value));
			additionalInfos.add(additionalInfoElement);
		});

		if (CollUtil.isNotEmpty(additionalInfos)) {
			Element additionalInfoElement = document.createElement("additional");
			additionalInfos.forEach(additionalInfoElement::appendChild);
			return additionalInfoElement;
		}
		return null;
	}

	private Element createProcessesElement(Document document, IWorkflow workflow) {
		Element processesElement = document.createElement("processes");
		Arrays.stream(workflow.getItems())
				.filter(IProcessItem.class::isInstance)
				.forEach(item -> SAFE_CONSUMER.accept(() -> {
					Element processElement = processItemSerializer.serializeTo((IProcessItem) item);
					if (processElement != null) {
						processesElement.appendChild(processElement);
					}
				}));
		return processesElement;
	}

	private Element createDatasElement(Document document, IWorkflow workflow) {
		Element datasElement = document.createElement("datas");
		Arrays.stream(workflow.getItems())
				.filter(IDataItem.class::isInstance)
				.forEach(item -> SAFE_CONSUMER.accept(() -> {
					Element dataElement = dataItemSerializer.serializeTo((IDataItem) item);
					if (dataElement != null) {
						datasElement.appendChild(dataElement);
					}
				}));
		return datasElement;
	}

	private Element createGroupsElement(Document document, IWorkflow workflow) {
		// The recursive function gives each item its nesting depth: 1 when no other group contains
		// it, else one more than the deepest containing group; e.g. a group inside a group inside
		// a top-level group has depth 3, and containment must have no cycles for the recursion to
		// end.
		List<IGroupItem> groups = Arrays.stream(workflow.getItems()).filter(IGroupItem.class::isInstance).map(IGroupItem.class::cast).collect(Collectors.toList());
		AtomicReference<Function<IWorkflowItem, Integer>> reference = new AtomicReference<>();
		reference.set(item -> groups.stream().filter(group -> !item.equals(group))
				.filter(group -> ArrayUtil.containsAny(group.getItems(), item))
				.mapToInt(group -> reference.get().apply(group) + 1)
				.max().orElse(1));
		// Sorting by descending depth writes the innermost groups first; a null element from the
		// group serializer is left out, and no groups element is written when none remain.
		List<Element> groupElements = groups.stream().sorted((i1, i2) -> reference.get().apply(i2) - reference.get().apply(i1))
				.map(groupSerializer::serializeTo)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		if (CollUtil.isEmpty(groupElements)) {
			return null;
		}
		Element groupsElement = document.createElement("groups");
		groupElements.forEach(groupsElement::appendChild);
		return groupsElement;
	}

	private Element createRelationsElement(Document document, IWorkflow workflow) {
		Element relationsElement = document.createElement("relations");
		// Relations are written in the order WorkflowUtils.getOrderRelations returns them.
		for (IRelation relation : WorkflowUtils.getOrderRelations(workflow)) {
			SAFE_CONSUMER.accept(() -> {
				Element relationElement = relationSerializer.serializeTo(relation);
				if (relationElement != null) {
					relationsElement.appendChild(relationElement);
				}
			});
		}
		return relationsElement;
	}

	private Element createEnvironmentsElement(Document document, IWorkflow workflow) {
		Element environmentsElement = document.createElement("environments");
		// Only the environments' values are written; the map keys are not stored here.
		Collection<ISimpleEnvironment> environments = workflow.getEnvironments().values();
		for (ISimpleEnvironment environment : environments) {
			SAFE_CONSUMER.accept(() -> {
				Element environmentElement = environmentSerializer.serializeTo(environment);
				if (environmentElement != null) {
					environmentsElement.appendChild(environmentElement);
				}
			});
		}
		return environmentsElement;
	}

	private Element createModelLabelsElement(Document document, IWorkflow workflow) {
		// No modelLabels element is written when the workflow has no labels.
		IModelLabel[] modelLabels = workflow.getAllModelLabels();
		if(ArrayUtil.isEmpty(modelLabels)) {
			return null;
		}
		Element modelLabelsElement = document.createElement("modelLabels");
		for(final IModelLabel modelLabel : modelLabels) {
			SAFE_CONSUMER.accept(() -> Optional.ofNullable(modelLabelSerializer.serializeTo(modelLabel)).ifPresent(modelLabelsElement::appendChild));
		}
		return modelLabelsElement;
	}

	/**
	 * Replaces the process item serializer built by initSerializers; serializeFrom(String) passes
	 * it on to the serializer it creates.
	 */
	public void setProcessItemSerializer(XmlProcessItemSerializer processItemSerializer) {
		this.processItemSerializer = processItemSerializer;
	}
}
