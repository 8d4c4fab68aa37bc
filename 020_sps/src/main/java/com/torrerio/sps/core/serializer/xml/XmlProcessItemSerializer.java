/*
 * Reads and writes a single workflow process step as a <process> XML element. serializeFrom looks
 * up the process from the factory, namespace, name, title and version children and wraps it in a
 * ProcessItemImpl. It then applies id, title, loop mode and outputs, and returns the raw <input>
 * elements so the caller can resolve them. It also keeps the element in currentElement, which
 * initInputValMap and initOutputKeys read later. serializeTo goes the other way through the shared
 * Document, writing the same child tags followed by <inputs> and <outputs>. Each input value is
 * written as text, a plain value or a chain of variable locations.
 */
package com.torrerio.sps.core.serializer.xml;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IPreservableValueProvider;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.serializer.AbstractProcessItemSerializer;
import com.torrerio.sps.core.utils.NumberUtils;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.LoopMode;
import com.torrerio.sps.core.workflow.impls.OutputReferenceDataItem;
import com.torrerio.sps.core.workflow.impls.ProcessItemImpl;
import com.torrerio.sps.core.workflow.impls.SingleRuntimeValueProvider;
import com.torrerio.sps.core.workflow.impls.VariableReferenceValueProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlProcessItemSerializer extends AbstractProcessItemSerializer {

    /**
     * Owner document for every element that serializeTo and its helpers create; when it is null,
     * serializeTo returns null before any helper touches it.
     */
    private final Document document;

    private static final Logger logger2 = LoggerFactory.getLogger(XmlProcessItemSerializer.class);

    /**
     * Element seen by the latest serializeFrom call; each call replaces it, so initInputValMap and
     * initOutputKeys always describe the most recently read element.
     */
    private Element currentElement;

    @Override
    public String getFailedMsg() {
        return this.failedMsg.toString();
    }

    public XmlProcessItemSerializer(Document doc) {
        this.document = doc;
    }

    @Override
    public Tuple2<IProcessItem, Element[]> serializeFrom(Object template) {
        // Any template that is not a DOM Element yields null, as does a process that cannot be
        // found.
        if (!(template instanceof Element)) {
            return null;
        }
        Element element = (Element) template;
        // Stored before the process lookup, so even when the lookup fails and null is returned,
        // later init calls still read this element.
        this.currentElement = element;
        IProcess process = createProcess(element);
        if (process == null) {
            return null;
        }
        ProcessItemImpl processItem = new ProcessItemImpl(process);

        String id = XmlUtils.getContent(element, "id");
        String title = XmlUtils.getContent(element, "title");

        processItem.setId(id);
        // A blank or missing <title> leaves both titles untouched here, so the looked-up process
        // keeps whatever title it already had.
        if (!StringUtils.isNullOrEmpty(title)) {
            processItem.setTitle(title);
            process.setTitle(title);
        }
        // Compared case-insensitively: "exhaustion" selects EXHAUSTION, while any other text,
        // including a missing loopMode, falls back to EACH_MATCH.
        if (CharSequenceUtil.equalsIgnoreCase(XmlUtils.getContent(element, "loopMode"), LoopMode.EXHAUSTION.name())) {
            processItem.setLoopMode(LoopMode.EXHAUSTION);
        } else {
            processItem.setLoopMode(LoopMode.EACH_MATCH);
        }
        // Inputs are only collected here and handed back as the second tuple element, while
        // outputs are applied to the item right away.
        Element[] inputElements = getInputElements(element);
        applyOutputs(element, processItem);

        return new Tuple2<>(processItem, inputElements);
    }

    private IProcess createProcess(Element element) {
        String factory = XmlUtils.getContent(element, "factory");
        String namespace = XmlUtils.getContent(element, "namespace");
        String name = XmlUtils.getContent(element, "name");
        String title = XmlUtils.getContent(element, "title");
        double version;
        try {
            String versionStr = XmlUtils.getContent(element, "version");
            // The missing or unparsable case is handled by the default passed to parseDouble; only
            // if parsing throws is a warning logged and 1.0 used instead.
            version = NumberUtils.parseDouble(versionStr, 0);
        } catch (Exception e) {
            logger2.warn(e.getMessage());
            version = 1.0;
        }

        // All five values, including the possibly blank title, go to the inherited findProcess; a
        // null result makes serializeFrom return null.
        return findProcess(factory, namespace, name, title, version);
    }

    @Override
    public Map<String, Object> initInputValMap() {
        // Before any serializeFrom call there is no element to read, so an empty map is returned.
        if (this.currentElement == null) {
            return new HashMap<>();
        }
        HashMap<String, Object> inputVals = new HashMap<>();
        Optional.ofNullable(getInputElements(currentElement)).ifPresent(inputElements -> {
            Arrays.stream(inputElements).forEach(inputElement -> {
                String inputName = XmlUtils.getContent(inputElement, "inputName");
                String value = XmlUtils.getContent(inputElement, "value");
                // Example: <input><inputName>a</inputName><value>5</value></input> maps "a" to the
                // string "5". A <value> holding child elements, such as a variable reference,
                // records nothing for that input.
                if (StringUtils.isNotNullOrEmpty(value)) {
                    Element[] childElementNodes = XmlUtils
                            .getChildElementNodes(XmlUtils.getChildElementNodeByName(inputElement, "value"));
                    if (ArrayUtil.isEmpty(childElementNodes)) {
                        inputVals.put(inputName, value);
                    }
                } else {
                    // Collection form: the text of each <value> under every <values> is gathered
                    // in document order, skipping values that contain child elements.
                    List<String> list = new ArrayList<String>();
                    Optional.ofNullable(XmlUtils.getChildElementNodesByName(inputElement, "values"))
                            .ifPresent(valuesArr -> {
                                Arrays.stream(valuesArr).forEach(valuesItem -> {
                                    Optional.ofNullable(XmlUtils.getChildElementNodesByName(valuesItem, "value"))
                                            .ifPresent(valueArr -> Arrays.stream(valueArr).forEach(valueItem -> {
                                                Element[] childElementNodes = XmlUtils.getChildElementNodes(valueItem);

                                                if (ArrayUtil.isEmpty(childElementNodes)) {
                                                    Optional.ofNullable(valueItem.getTextContent())
                                                            .ifPresent(list::add);
                                                }
                                            }));
                                });
                            });
                    // The list is stored only when non-empty, so an input with neither a plain
                    // value nor collected values produces no key at all.
                    if (!list.isEmpty()) {
                        inputVals.put(inputName, list);
                    }
                }
            });
        });
        return inputVals;
    }

    @Override
    public List<String> initOutputKeys() {
        // Before any serializeFrom call an empty list is returned.
        if (this.currentElement == null) {
            return new ArrayList<>();
        }
        ArrayList<String> outputNames = new ArrayList<>();

        Optional.ofNullable(XmlUtils.getChildElementNodeByName(currentElement, "outputs"))
                .map(el -> XmlUtils.getChildElementNodesByName(el, "output"))
                .ifPresent(outputElementsArr -> {
                    Arrays.stream(outputElementsArr).forEach(outputElement -> {
                        // Names are added in document order, and duplicates are kept.
                        outputNames.add(XmlUtils.getContent(outputElement, "outputName"));
                    });
                });
        return outputNames;
    }

    private Element[] getInputElements(Element element) {
        Element inputsElement = XmlUtils.getChildElementNodeByName(element, "inputs");
        if (inputsElement == null) {
            // A missing <inputs> yields an empty array rather than null, so callers can iterate
            // without a null check.
            return new Element[0];
        }
        return XmlUtils.getChildElementNodesByName(inputsElement, "input");
    }

    private void applyOutputs(Element element, IProcessItem processItem) {
        Element outputsElement = XmlUtils.getChildElementNodeByName(element, "outputs");
        if (outputsElement == null) {
            return;
        }
        Arrays.stream(XmlUtils.getChildElementNodesByName(outputsElement, "output")).forEach(outputElement -> {
            String outputKey = XmlUtils.getContent(outputElement, "outputName");
            String title = XmlUtils.getContent(outputElement, "title");
            String id = XmlUtils.getContent(outputElement, "id");

            // When the item does not give back a data item for this key, the output's title and id
            // are ignored.
            IDataItem outputDataItem = processItem.getOrCreateOutputDataItem(outputKey);
            if (outputDataItem != null) {
                if (!StringUtils.isNullOrEmpty(title)) {
                    outputDataItem.setTitle(title);
                }
                // The id is always set, while the title is set only when non-empty, matching what
                // serializeOutputs writes.
                outputDataItem.setId(id);
            }
        });
    }

    @Override
    public Element serializeTo(IProcessItem processItem) {
        if (this.document == null) {
            return null;
        }
        // Children are written in the same tag names that createProcess and serializeFrom read
        // back.
        Element element = this.document.createElement("process");

        IProcess process = processItem.getProcess();
        XmlUtils.appendChild(element, "factory", process.getFactory());
        XmlUtils.appendChild(element, "namespace", process.getName().getNamespace().getNamespace());
        XmlUtils.appendChild(element, "name", process.getName().getSimpleName());
        XmlUtils.appendChild(element, "title", processItem.getTitle());
        XmlUtils.appendChild(element, "id", processItem.getId());
        // The double is written with String.valueOf, so version 2 becomes "2.0", which
        // createProcess parses back.
        XmlUtils.appendChild(element, "version", String.valueOf(process.getVersion()));
        XmlUtils.appendChild(element, "loopMode", processItem.getLoopMode().name());

        // Both containers are always appended, even when they hold no children.
        element.appendChild(serializeInputs(processItem));
        element.appendChild(serializeOutputs(processItem));

        return element;
    }

    private Element serializeInputs(IProcessItem processItem) {
        Element root = this.document.createElement("inputs");
        IProcess process = processItem.getProcess();
        // Inputs for which serializeInput returns null are left out, so the written inputs can be
        // fewer than the process declares.
        for (String inputName : process.getParameters().getInputNames()) {
            Element element = serializeInput(this.document, process, inputName);
            if (element != null) {
                root.appendChild(element);
            }
        }
        return root;
    }

    private Element serializeInput(Document doc, IProcess process, String inputName) {
        IInput<?> input = process.getParameters().getInput(inputName);
        if (input == null) {
            return null;
        }
        Element inputElement = null;
        boolean encrypted = false;
        if (input instanceof ISingleInput) {
            ISingleInput<?> singleInput = (ISingleInput<?>) input;
            ISingleValueProvider valueProvider = singleInput.getValueProvider();
            // Text form is tried first; the provider is serialized as a plain value or variable
            // reference only when serializeTextValue returns null.
            Tuple2<Element, Boolean> textValueInfo = serializeTextValue(doc, valueProvider);
            inputElement = createInputElement(doc, inputName);
            if (textValueInfo != null) {
                inputElement.appendChild(textValueInfo.o1());
                encrypted = textValueInfo.o2();
            } else {
                Tuple2<Element, Boolean> valueInfo = serializeSingleValue(doc, valueProvider);
                // With no usable value, the whole <input> is dropped, including its <inputName>.
                if (valueInfo == null || valueInfo.o1() == null) {
                    return null;
                }
                Element valueEl = valueInfo.o1();
                encrypted = valueInfo.o2();
                inputElement.appendChild(valueEl);
            }

        } else if (input instanceof ICollectionInput) {
            ICollectionInput<?> collectionInput = (ICollectionInput<?>) input;
            ICollectionValueProvider valueProvider = collectionInput.getValueProvider();
            // A missing or empty collection omits the input entirely.
            if (valueProvider == null || valueProvider.size() == 0) {
                return null;
            }
            inputElement = createInputElement(doc, inputName);
            // <values> is attached before the items are processed, so if every item serializes to
            // nothing an empty <values> is still written.
            Element valuesElement = doc.createElement("values");
            inputElement.appendChild(valuesElement);
            int size = valueProvider.size();
            ISingleValueProvider item;
            for (int i = 0; i < size; i++) {
                item = valueProvider.getItem(i);
                Tuple2<Element, Boolean> textValueInfo = serializeTextValue(doc, item);
                if (textValueInfo != null) {
                    valuesElement.appendChild(textValueInfo.o1());
                    // Flags are OR-ed, so one encrypted item marks the whole input as encrypted.
                    encrypted = encrypted || textValueInfo.o2();
                } else {
                    Tuple2<Element, Boolean> valueInfo = serializeSingleValue(doc, item);
                    if (valueInfo != null && valueInfo.o1() != null) {
                        Element valueEl = valueInfo.o1();
                        encrypted = encrypted || valueInfo.o2();
                        valuesElement.appendChild(valueEl);
                    }
                }
            }
        }
        // The flag is written after the value children as <encrypted>true</encrypted>. An input
        // that is neither single nor collection reaches here with inputElement null and encrypted
        // false, so null is returned.
        if (encrypted) {
            Element encryptedElement = doc.createElement("encrypted");
            encryptedElement.setTextContent("true");
            inputElement.appendChild(encryptedElement);
        }
        return inputElement;
    }

    private Tuple2<Element, Boolean> serializeSingleValue(Document doc, ISingleValueProvider valueProvider) {
        // Providers that are neither preservable nor runtime wrappers give null, which
        // serializeInput treats as "no value".
        if (valueProvider instanceof IPreservableValueProvider) {
            // A variable reference is recognised only when its provider also implements
            // IPreservableValueProvider, and it is never flagged as encrypted.
            if (valueProvider instanceof VariableReferenceValueProvider) {
                Element variableReference = serializeVariableReference(doc,
                        (VariableReferenceValueProvider) valueProvider);
                return new Tuple2<>(variableReference, false);
            } else {
                return serializeValue(doc, valueProvider);
            }
        } else if (valueProvider instanceof SingleRuntimeValueProvider) {
            SingleRuntimeValueProvider runtimeValueProvider = (SingleRuntimeValueProvider) valueProvider;
            // A runtime wrapper is unwrapped recursively through nested wrappers until a
            // preservable provider is found or an original is null.
            ISingleValueProvider originalValueProvider = runtimeValueProvider.getOriginalValueProvider();
            if (originalValueProvider != null) {
                return serializeSingleValue(doc, originalValueProvider);
            }
        }
        return null;
    }

    private Tuple2<Element, Boolean> serializeTextValue(Document doc, ISingleValueProvider<?> valueProvider) {
        if (valueProvider instanceof IPreservableValueProvider) {
            String textValue = valueProvider.getTextValue();
            // Only preservable text containing '%' is written as <textValue>; for example "%x%"
            // takes this path, while "abc" returns null so the caller falls back to a <value>
            // element.
            if (StrUtil.contains(textValue, '%')) {
                Element textElement = doc.createElement("textValue");
                // encryptionValue returns the text to store and an encrypted flag; the returned
                // text is used only when the flag is true, otherwise the raw text is kept.
                Tuple2<String, Boolean> tupleInfo = encryptionValue(valueProvider, textValue);
                String text = null;
                if (tupleInfo.o2()) {
                    text = tupleInfo.o1();
                    textElement.setTextContent(text);
                } else {
                    textElement.setTextContent(textValue);
                }
                return new Tuple2<>(textElement, tupleInfo.o2());
            }
        } else if (valueProvider instanceof SingleRuntimeValueProvider) {
            SingleRuntimeValueProvider runtimeValueProvider = (SingleRuntimeValueProvider) valueProvider;
            ISingleValueProvider originalValueProvider = runtimeValueProvider.getOriginalValueProvider();
            if (originalValueProvider != null) {
                // Runtime wrappers are unwrapped the same way as in serializeSingleValue.
                return serializeTextValue(doc, originalValueProvider);
            }
        }
        return null;
    }

    private Element serializeVariableReference(Document doc, VariableReferenceValueProvider valueProvider) {
        try {
            if (valueProvider == null) {
                return null;
            }
            IVariable variable = valueProvider.getVariable();

            if (variable == null) {
                return null;
            }
            LinkedList<Element> linkedList = new LinkedList<>();
            // The walk climbs from the referenced variable to its parents and stops at the first
            // variable whose getParentAndMember is null; that variable gets no location of its
            // own.
            while (variable != null) {
                Tuple2<IVariable, String> parentAndMember = variable.getParentAndMember();
                if (parentAndMember == null) {
                    break;
                }
                Element locationElement = doc.createElement("location");
                // A variable without an owner writes an empty owner id rather than omitting the
                // tag.
                String ownerId = Optional.ofNullable(variable.getOwner()).map(IWorkflowItem::getId).orElse("");
                XmlUtils.appendChild(locationElement, "member", parentAndMember.o2());
                XmlUtils.appendChild(locationElement, "owner", ownerId);
                XmlUtils.appendChild(locationElement, "variableName", variable.getVariableName());
                // push adds to the front, so popping later emits the outermost location first.
                // Example: c under b under root a builds [b, c], and the locations are written b
                // then c.
                linkedList.push(locationElement);
                variable = parentAndMember.o1();
            }
            if (linkedList.size() > 0) {
                Element valueElement = doc.createElement("value");
                Element variableElement = doc.createElement("variable");
                Element locationsElement = doc.createElement("locations");
                variableElement.appendChild(locationsElement);
                valueElement.appendChild(variableElement);
                while (linkedList.size() > 0) {
                    locationsElement.appendChild(linkedList.pop());
                }
                return valueElement;
            }
            // Without any location, null is returned; serializeSingleValue then carries a null
            // element, and serializeInput drops that single input.
            return null;
        } catch (Throwable throwable) {
            // Any failure while walking the chain is logged and treated as "no value" rather than
            // aborting the whole serialization.
            LoggerUtils.error(XmlProcessItemSerializer.class, throwable);
            return null;
        }
    }

    private Tuple2<Element, Boolean> serializeValue(Document doc, ISingleValueProvider<?> valueProvider) {
        // The inherited createBaseValue supplies the text and the encrypted flag; a null result
        // means the provider has no storable value.
        Tuple2<String, Boolean> tuple = createBaseValue(valueProvider);
        if (tuple == null) {
            return null;
        }
        Element valueElement = doc.createElement("value");
        valueElement.setTextContent(tuple.o1());
        return new Tuple2<>(valueElement, tuple.o2());
    }

    private Element createInputElement(Document doc, String inputName) {
        Element inputElement = doc.createElement("input");
        Element inputNameElement = doc.createElement("inputName");
        inputNameElement.setTextContent(inputName);
        inputElement.appendChild(inputNameElement);
        return inputElement;
    }

    private Element serializeOutputs(IProcessItem processItem) {
        Element root = this.document.createElement("outputs");
        // Only OutputReferenceDataItem outputs are written; other data items are skipped.
        Arrays.stream(processItem.getOutputDataItems()).filter(dataItem -> dataItem instanceof OutputReferenceDataItem)
                .forEach(dataItem -> {
                    OutputReferenceDataItem ref = (OutputReferenceDataItem) dataItem;
                    Element element = this.document.createElement("output");
                    Element outputKey = this.document.createElement("outputName");
                    outputKey.setTextContent(ref.getOutputKey());
                    element.appendChild(outputKey);
                    // The title is written only when non-empty, while the id is always written,
                    // mirroring what applyOutputs reads.
                    if (!StringUtils.isNullOrEmpty(ref.getTitle())) {
                        Element titleEl = this.document.createElement("title");
                        titleEl.setTextContent(ref.getTitle());
                        element.appendChild(titleEl);
                    }
                    Element idEl = this.document.createElement("id");
                    idEl.setTextContent(ref.getId());
                    element.appendChild(idEl);
                    root.appendChild(element);
                });
        return root;
    }
}
