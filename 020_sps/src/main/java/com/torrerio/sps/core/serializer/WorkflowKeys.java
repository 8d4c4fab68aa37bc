/*
 * Collects the string constants used as key names by the serializer code; for example,
 * ProductInfosSupplier uses ADDITIONAL_NAME_PRODUCTINFOS and PRODUCT. They are grouped by area:
 * top-level workflow entries, process and data definitions, relations, inputs and values, UI
 * layout and groups, environments, locations and custom UI labels. Each is a public static final
 * String with a literal value, so it is a compile-time constant inlined into the classes that use
 * it, and a changed value reaches them only when they are recompiled.
 */
package com.torrerio.sps.core.serializer;

public class WorkflowKeys {
	
	// 当前使用的 workflow 版本
	public static final String WORKFLOW_VERSION = "12.0.0";
	/**
	 * Holds the literal text "java", unlike the dotted version number above; nothing in this class
	 * parses or compares either value.
	 */
	public static final String PRODUCT_VERSION = "java";

	public static final String IMPORT = "import";
	public static final String SRC = "src";
	public static final String PROCESSFLOW = "processflow";
	public static final String VERSION = "version";
	public static final String NAMESPACE = "namespace";
	public static final String NAME = "name";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String PRODUCT = "product";
	public static final String ADDITIONAL = "additional";

    /**
     * ADDITIONAL_NAME_PRODUCTINFOS is the name ProductInfosSupplier returns from
     * getAdditionalInfosName by default.
     */
    public static final String ADDITIONAL_NAME_PRODUCTINFOS = "productInfos";
    public static final String ADDITIONAL_NAME_EXECUTION_PLAN = "executionPlan";
    /**
     * ProductInfosSupplier.getInfos puts literals equal to PRODUCTINFO_OBJECTS_VERSION
     * ("objectsVersion") and PRODUCTINFO_GPA_VERSION ("GPAVersion") rather than these constants,
     * so changing a value here does not change those map keys; the geoprocessing version it
     * reports goes under "GPAVersion", not PRODUCTINFO_GP_VERSION.
     */
    public static final String PRODUCTINFO_OBJECTS_VERSION = "objectsVersion";
	public static final String PRODUCTINFO_GP_VERSION = "geoprocessingVersion";
	public static final String PRODUCTINFO_GPA_VERSION = "GPAVersion";

	/**
	 * Values are camelCase and differ from the upper-case constant names, e.g. LAST_UPDATED is
	 * "lastUpdated".
	 */
	public static final String TAGS = "tags";
	public static final String SUMMARY = "summary";
	public static final String THUMBNAIL = "thumbnail";
	public static final String AUTHOR = "author";
	public static final String CREATED = "created";
	public static final String LAST_UPDATED = "lastUpdated";
	public static final String MODEL_PROPERTIES = "modelProperties";
	public static final String PRECONDITION_MODE = "preconditionMode";
	public static final String MAX_CONCURRENCY_NUMBER = "maxConcurrencyNumber";
	public static final String PRIORITY = "priority";

	public static final String PROCESSES = "processes";
	public static final String DATAS = "datas";

	public static final String PROCESS = "process";
	public static final String FACTORY = "factory";
	public static final String PROPERTIES = "properties";
	public static final String PROPERTY = "property";
    public static final String OUTPUTS = "outputs";
    public static final String DATA = "data";
    /**
     * FIELD_KEY holds just "key", not "fieldKey"; ID holds lower-case "id", while LABEL_ID further
     * down holds "labelID".
     */
    public static final String FIELD_KEY = "key";
    public static final String ID = "id";
    public static final String SUB_PROCESSFLOW = "subProcessFlow";
	public static final String SINGLE_DATA_DEFINITION = "singleDataDefinition";
	public static final String DATA_TYPE = "dataType";
	public static final String IS_REQUIRED = "isRequired";
	public static final String MAX_VALUE = "maxValue";
	public static final String MIN_VALUE = "minValue";
    public static final String LEFT_INTERVAL = "leftInterval";
    public static final String RIGHT_INTERVAL = "rightInterval";
	public static final String MAX_LENGTH = "maxLength";
	public static final String INVALID_CHARS = "invalidChars";
	public static final String IS_COLLECTION = "isCollection";
	public static final String METAS = "metas";
	public static final String META = "meta";
	public static final String META_ARRAY = "metaArray";
	public static final String CAPACITY = "capacity";
	public static final String REPEATABLE = "repeatable";
	public static final String DEFINE = "define";
	public static final String ITEM_DEFINE = "itemDefine";

	/**
	 * FROM and TO are the bare words "from" and "to", and OUTPUT_NAME ("outputName") and
	 * FROM_OUTPUT_NAME ("fromOutputName") are separate keys.
	 */
	public static final String RELATIONS = "relations";
	public static final String RELATION = "relation";
	public static final String FROM = "from";
	public static final String TO = "to";
	public static final String OUTPUT = "output";
	public static final String TO_INPUT = "toInput";
    public static final String OUTPUT_NAME = "outputName";
    public static final String FROM_OUTPUT_NAME = "fromOutputName";

	public static final String INPUTS = "inputs";
	public static final String INPUT = "input";
	public static final String INPUT_NAME = "inputName";
	public static final String FORMAT = "format";
    public static final String ENCRYPTED = "encrypted";
	public static final String VALUE = "value";
	/**
	 * DEFAULTVALUE has no underscore in its name, but its value is camelCase "defaultValue".
	 */
	public static final String DEFAULTVALUE = "defaultValue";
	public static final String VALUES = "values";
	public static final String ENUM_ITEMS = "enumItems";

	/**
	 * ITEMS/ITEM and GROUPS/GROUP are plural/singular pairs whose values differ only by the
	 * trailing s; X, Y, WIDTH and HEIGHT are single lower-case words.
	 */
	public static final String UI = "ui";
	public static final String ITEMS = "items";
	public static final String ITEM = "item";
	public static final String BOUNDS = "bounds";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String HEIGHT = "height";
	public static final String WIDTH = "width";
	public static final String POINTS = "points";
	public static final String GROUPS = "groups";
	public static final String GROUP = "group";

	public static final String CONNECTABLE = "connectable";
	public static final String COLLAPSED = "collapsed";
	public static final String COLLAPSED_BOUNDS = "collapsedBounds";
	public static final String GROUP_ITEMS = "groupItems";

	public static final String ENVIRONMENTS = "environments";
	public static final String ENVIRONMENT = "environment";
	public static final String TYPE = "type";
	public static final String FILTER = "filter";
	public static final String FILTERS = "filters";
	public static final String NEGATION = "negation";
	public static final String VARIABLE = "variable";

	public static final String LOCATIONS = "locations";
	public static final String LOCATION = "location";
	public static final String OWNER = "owner";
	public static final String MEMBER = "member";
	public static final String VARIABLE_NAME = "variableName";

	public static final String LOOP_MODE = "loopMode";

	/**
	 * CUSTOM_UIS ends in a capital S ("customUIS"), so it is not simply CUSTOM_UI's value plus a
	 * lower-case s.
	 */
	public static final String CUSTOM_UIS = "customUIS";
	public static final String CUSTOM_UI = "customUI";
	public static final String TEXT_VALUE = "textValue";
	public static final String BEAN_DESCRIBE = "beanDescribe";
	public static final String BEAN_TYPE = "beanType";
	public static final String PROPERTY_DESCRIBE = "propertyDescribe";
	public static final String MODEL_LABELS = "modelLabels";
	public static final String MODEL_LABEL = "modelLabel";
	/**
	 * BOUND_ITEM_ID's value is "bindingItemId", not "boundItemId"; search by value, not by name,
	 * when tracing this key.
	 */
	public static final String BOUND_ITEM_ID = "bindingItemId";
	public static final String TOOL_TIP = "toolTip";
	public static final String TEXT = "text";
	public static final String LABEL_ID = "labelID";
}
