/*
 * Describes modules as a code, an English display name and a base flag, and keeps a static
 * code-to-module registry of the shared constants. Module's static block first finds a class
 * loader and resource name that can load the name bundle, then creates the empty registry. Each
 * nested holder class is initialised by the JVM on first use and builds its constants through
 * newModule or directly, registering them as it goes. valueOf reads the registry and otherwise
 * builds a fresh module, and getLocaleName reloads the bundle per locale. Equality and hashing use
 * only the code.
 */
package com.torrerio.license.commontypes;

import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class Module {
    /**
     * Resource name, with or without a leading slash, that loaded successfully in the static
     * block; getLocaleName reuses it for other locales.
     */
    private static final String NAME_PROPERTIES_RESOURCE;
    /**
     * Either the thread context loader or this class's own loader, whichever first loaded the
     * bundle.
     */
    private static final ClassLoader NAME_PROPERTIES_LOADER;
    /**
     * English name bundle; newModule lets a missing key escape as an exception, while valueOf
     * turns one into the name UNKNOWN.
     */
    private static final ResourceBundle DEFAULT_NAMES;
    /**
     * A key need not equal the mapped module's code, because composite codes are also registered
     * under each of their parts.
     */
    private static final Map<String, Module> ALL_BY_CODE;

    /**
     * Holds one group's constants; the first access to any of its fields initialises the class and
     * registers all of them in declaration order.
     */
    public static final class IServer8CModules {
        private IServer8CModules() {
        }

        /**
         * Constants that pass true here are base modules; the add-on modules further down pass
         * false.
         */
        public static final Module STANDARD = newModule("1000", true,
                ProductId.ISERVER_8C_STANDARD);
        public static final Module PROFESSIONAL = newModule("1001", true,
                ProductId.ISERVER_8C_PROFESSIONAL);
        public static final Module ADVANCED = newModule("1002", true,
                ProductId.ISERVER_8C_ADVANCED);

        /**
         * Declared above its users, since Java rejects a plain forward reference to a static field
         * from an earlier static initialiser.
         */
        private static final ProductId[] ALL_PRODUCT_IDS = new ProductId[] {
                ProductId.ISERVER_8C_STANDARD, ProductId.ISERVER_8C_PROFESSIONAL,
                ProductId.ISERVER_8C_ADVANCED };
        public static final Module SPATIAL_ANALYST = newModule("1003", false, ALL_PRODUCT_IDS);
        public static final Module NETWORK_ANALYST = newModule("1004", false, ALL_PRODUCT_IDS);
        public static final Module TRAFFIC_TRANSFER_ANALYST = newModule("1005", false,
                ALL_PRODUCT_IDS);
        public static final Module REALSPACE = newModule("1006", false, ALL_PRODUCT_IDS);
        public static final Module CHART = newModule("1007", false, ALL_PRODUCT_IDS);
        public static final Module DYMAIC_PLOTTING_2D = newModule("1018", false, ALL_PRODUCT_IDS);
    }

    public static final class IServer9DAnd10iModules {
        private IServer9DAnd10iModules() {
        }

        public static final Module STANDARD = newModule("11000", true,
                ProductId.ISERVER_9D_STANDARD);
        public static final Module PROFESSIONAL = newModule("11001", true,
                ProductId.ISERVER_9D_PROFESSIONAL);
        public static final Module ADVANCED = newModule("11002", true, ProductId.ISERVER_9D_ADVANCED);

        private static final ProductId[] ALL_PRODUCT_IDS = new ProductId[] {
                ProductId.ISERVER_9D_STANDARD, ProductId.ISERVER_9D_PROFESSIONAL,
                ProductId.ISERVER_9D_ADVANCED };
        public static final Module SPATIAL_ANALYST = newModule("11003", false, ALL_PRODUCT_IDS);
        public static final Module NETWORK_ANALYST = newModule("11004", false, ALL_PRODUCT_IDS);
        public static final Module TRAFFIC_TRANSFER_ANALYST = newModule("11005", false,
                ALL_PRODUCT_IDS);
        public static final Module REALSPACE = newModule("11006", false, ALL_PRODUCT_IDS);
        public static final Module CHART = newModule("11007", false, ALL_PRODUCT_IDS);
        public static final Module SERVICE_NODE_ADDITION = newModule("11008", false, ALL_PRODUCT_IDS);
        public static final Module SITUATION_EVOLUTION = newModule("11009", false, ALL_PRODUCT_IDS);
        public static final Module PLOT = newModule("11010", false, ALL_PRODUCT_IDS);

        public static final Module SPATIAL_PROCESSING = newModule("11011", false, ALL_PRODUCT_IDS);
        public static final Module SPATIAL_STREAMING = newModule("11012", false, ALL_PRODUCT_IDS);
    }

    public static final class IServer10iModules {
        private IServer10iModules() {
        }

        private static final Module GEO_BLOCKCHAIN = newModule("11014", false);
    }

    public static final class IServer11iModules {
        private IServer11iModules() {
        }
        // iServer 11i 产品矩阵
        public static final Module BASIC = newModule("21017", true, ProductId.ISERVER_11i_BASIC);
        public static final Module STANDARD = newModule("21000", true,
                ProductId.ISERVER_11i_STANDARD);
        public static final Module PROFESSIONAL = newModule("21001", true,
                ProductId.ISERVER_11i_PROFESSIONAL);
        public static final Module ADVANCED = newModule("21002", true,
                ProductId.ISERVER_11i_ADVANCED);
        private static final ProductId[] ALL_PRODUCT_IDS = new ProductId[] {
                ProductId.ISERVER_11i_STANDARD, ProductId.ISERVER_11i_PROFESSIONAL,
                ProductId.ISERVER_11i_ADVANCED };
        public static final Module SPATIAL_ANALYST = newModule("21003", false, ALL_PRODUCT_IDS);
        public static final Module NETWORK_ANALYST = newModule("21004", false, ALL_PRODUCT_IDS);
        public static final Module TRAFFIC_TRANSFER_ANALYST = newModule("21005", false,
                ALL_PRODUCT_IDS);
        public static final Module REALSPACE = newModule("21006", false, ALL_PRODUCT_IDS);
        public static final Module CHART = newModule("21007", false, ALL_PRODUCT_IDS);
        public static final Module SERVICE_NODE_ADDITION = newModule("21008", false,
                ALL_PRODUCT_IDS);
        public static final Module SITUATION_EVOLUTION = newModule("21009", false, ALL_PRODUCT_IDS);
        public static final Module PLOT = newModule("21010", false, ALL_PRODUCT_IDS);

        public static final Module SPATIAL_PROCESSING = newModule("21011", false, ALL_PRODUCT_IDS);
        public static final Module SPATIAL_STREAMING = newModule("21012", false, ALL_PRODUCT_IDS);
        /**
         * From here on modules are built with no product ids, and newModule registers them the
         * same way as the ones above.
         */
        public static final Module MACHINE_LEARNING = newModule("21013", false);
        public static final Module GEO_BLOCKCHAIN = newModule("21014", false);
        public static final Module IMAGE = newModule("21015", false);
        public static final Module THREEDDESGINER = newModule("21016", false);

        public static final Module THREEBASICSEIVICE = newModule("21018", false);
        public static final Module BASIC_SPATIAL_ANALYSIS = newModule("21019", false);
        public static final Module DATABASE_ENGINE = newModule("21020", false);


        public static final Module VIDEO_SERVICE = newModule("21109", false);
        public static final Module KNOWLEDGE_SERVICE = newModule("21110", false);
        public static final Module IMAGE_PROCESSING_SERVICE = newModule("21111", false);

        public static final Module LIM_LULC = newModule("23001", false);

        public static final Module PIM_BUILDING = newModule("23101", false);
        public static final Module PIM_WATER = newModule("23102", false);
        public static final Module PIM_FARMLAND = newModule("23103", false);
        public static final Module PIM_GREENHOUSE = newModule("23104", false);
        public static final Module PIM_WOODLAND = newModule("23105", false);
        public static final Module PIM_CLOUD = newModule("23106", false);


    }

    public static final class IServer12iModules {
        private IServer12iModules(){}
        public static final Module BASIC = newModule("31017", true, ProductId.ISERVER_12i_BASIC);
        public static final Module STANDARD = newModule("31000", true,
                ProductId.ISERVER_12i_STANDARD);
        public static final Module ADVANCED = newModule("31002", true,
                ProductId.ISERVER_12i_ADVANCED);
        private static final ProductId[] ALL_PRODUCT_IDS = new ProductId[] {
                ProductId.ISERVER_12i_STANDARD,ProductId.ISERVER_12i_BASIC ,
                ProductId.ISERVER_12i_ADVANCED };
        public static final Module SPATIAL_ANALYST = newModule("31003", false, ALL_PRODUCT_IDS);
        public static final Module NETWORK_ANALYST = newModule("31004", false, ALL_PRODUCT_IDS);

        public static final Module REALSPACE = newModule("31006", false, ALL_PRODUCT_IDS);
        public static final Module CHART = newModule("31007", false, ALL_PRODUCT_IDS);
        public static final Module SERVICE_NODE_ADDITION = newModule("31008", false,
                ALL_PRODUCT_IDS);
        public static final Module SITUATION_EVOLUTION = newModule("31009", false, ALL_PRODUCT_IDS);
        public static final Module PLOT = newModule("31010", false, ALL_PRODUCT_IDS);

        public static final Module SPATIAL_PROCESSING = newModule("31011", false, ALL_PRODUCT_IDS);
        public static final Module SPATIAL_STREAMING = newModule("31012", false, ALL_PRODUCT_IDS);
        public static final Module MACHINE_LEARNING = newModule("31013", false);
        public static final Module GEO_BLOCKCHAIN = newModule("31014", false);
        public static final Module IMAGE = newModule("31015", false);
        public static final Module THREEDDESGINER = newModule("31016", false);

        public static final Module THREEBASICSEIVICE = newModule("31018", false);
        public static final Module BASIC_SPATIAL_ANALYSIS = newModule("31019", false);
        public static final Module DATABASE_ENGINE = newModule("31020", false);


        public static final Module VIDEO_SERVICE = newModule("31109", false);
        public static final Module KNOWLEDGE_SERVICE = newModule("31110", false);
        public static final Module IMAGE_PROCESSING_SERVICE = newModule("31111", false);

        public static final Module LIM_LULC = newModule("33001", false);

        public static final Module PIM_BUILDING = newModule("33101", false);
        public static final Module PIM_WATER = newModule("33102", false);
        public static final Module PIM_FARMLAND = newModule("33103", false);
        public static final Module PIM_GREENHOUSE = newModule("33104", false);
        public static final Module PIM_WOODLAND = newModule("33105", false);
        public static final Module PIM_CLOUD = newModule("33106", false);
    }

    public static final class IPortal8CModules {
        private IPortal8CModules() {
        }

        // 目前都是基本模块
        public static final Module IPORTAL = new Module("1009,1010", "IPortal", true);

        static {
            // Registering each single code and the combined string means valueOf("1009"),
            // valueOf("1010") and valueOf("1009,1010") all return IPORTAL. The block sits after
            // the field because static initialisers run in textual order, and an earlier block
            // would find IPORTAL still null.
            ALL_BY_CODE.put("1009", IPORTAL);
            ALL_BY_CODE.put("1010", IPORTAL);
            ALL_BY_CODE.put("1009,1010", IPORTAL);
        }
    }

    public static final class IPortal9DAnd10iModules {
        private IPortal9DAnd10iModules() {
        }

        /**
         * Built directly rather than through newModule, so its name is the literal IPortal, it
         * needs no bundle key, and it is registered only by the static block below.
         */
        public static final Module IPORTAL = new Module("11031,11032", "IPortal", true);

        private static final ProductId[] ALL_PRODUCT_IDS = new ProductId[] {
                ProductId.IPORTAL_9D_STANDARD, ProductId.IPORTAL_9D_PROFESSIONAL,
                ProductId.IPORTAL_9D_ADVANCED };
        /**
         * Registered by newModule under its own code, like the other add-on modules.
         */
        public static final Module DATA_INSIGHTS = newModule("11033", false, ALL_PRODUCT_IDS);

        static {
            ALL_BY_CODE.put("11031", IPORTAL);
            ALL_BY_CODE.put("11032", IPORTAL);
            ALL_BY_CODE.put("11031,11032", IPORTAL);
        }
    }

    public static final class IPortal11iModules {
        private IPortal11iModules() {
        }

        /**
         * Shares its second code with IPORTAL below, so one registry key has to pick between the
         * two.
         */
        public static final Module IPORTAL_BASIC = new Module("21035,21032", "IPortal", true);

        public static final Module IPORTAL = new Module("21031,21032", "IPortal", true);

        private static final ProductId[] ALL_PRODUCT_IDS = new ProductId[] {
                ProductId.IPORTAL_11i_STANDARD, ProductId.IPORTAL_11i_ADVANCED };
        public static final Module DATA_INSIGHTS = newModule("21033", false, ALL_PRODUCT_IDS);
        public static final Module Desginer3D = newModule("21034", false, ALL_PRODUCT_IDS);

        static {
            // The shared key 21032 maps only to IPORTAL, so valueOf("21032") never returns
            // IPORTAL_BASIC, which is reached through 21035 or its full composite string. The two
            // modules stay unequal, since equals compares whole codes.
            ALL_BY_CODE.put("21031", IPORTAL);
            ALL_BY_CODE.put("21032", IPORTAL);
            ALL_BY_CODE.put("21031,21032", IPORTAL);
            ALL_BY_CODE.put("21035", IPORTAL_BASIC);
            ALL_BY_CODE.put("21035,21032", IPORTAL_BASIC);
        }
    }

    public static final class IPortal12iModules {
        private IPortal12iModules() {
        }

        public static final Module IPORTAL_BASIC = new Module("31035,31032", "IPortal", true);

        public static final Module IPORTAL = new Module("31031,31032", "IPortal", true);

        private static final ProductId[] ALL_PRODUCT_IDS = new ProductId[] {
                ProductId.IPORTAL_12i_BASIC,ProductId.IPORTAL_12i_STANDARD, ProductId.IPORTAL_12i_ADVANCED};
        public static final Module DATA_INSIGHTS = newModule("31033", false, ALL_PRODUCT_IDS);
        public static final Module Desginer3D = newModule("31034", false, ALL_PRODUCT_IDS);

        static {
            // Uses the same layout as the previous group: 31032 resolves to IPORTAL, while 31035
            // and 31035,31032 resolve to IPORTAL_BASIC.
            ALL_BY_CODE.put("31031", IPORTAL);
            ALL_BY_CODE.put("31032", IPORTAL);
            ALL_BY_CODE.put("31031,31032", IPORTAL);
            ALL_BY_CODE.put("31035", IPORTAL_BASIC);
            ALL_BY_CODE.put("31035,31032", IPORTAL_BASIC);
        }
    }

    public static final class ICloudManager8CModules {
        private ICloudManager8CModules() {
        }

        public static final Module ICLOUD_MANAGER = newModule("1013", true);
    }

    public static final class IManager9DAnd10iModules {
        private IManager9DAnd10iModules() {
        }

        public static final Module STANDARD = newModule("11041", true,
                ProductId.IMANAGER_9D_STANDARD);
        public static final Module PROFESSIONAL = newModule("11042", true,
                ProductId.IMANAGER_9D_PROFESSIONAL);
        public static final Module ADVANCED = newModule("11043", true,
                ProductId.IMANAGER_9D_ADVANCED);
    }

    public static final class IManager11iModules {
        private IManager11iModules() {
        }

        public static final Module BASIC = newModule("21044", true, ProductId.IMANAGER_11i_BASIC);
        public static final Module STANDARD = newModule("21041", true, ProductId.IMANAGER_11i_STANDARD);
        public static final Module PROFESSIONAL = newModule("21042", true,
                ProductId.IMANAGER_11i_PROFESSIONAL);
        public static final Module ADVANCED = newModule("21043", true,
                ProductId.IMANAGER_11i_ADVANCED);
    }
    public static final class IManager12iModules {
        private IManager12iModules() {
        }
        public static final Module BASIC = newModule("31044", true, ProductId.IMANAGER_12i_BASIC);
        public static final Module STANDARD = newModule("31041", true, ProductId.IMANAGER_12i_STANDARD);
        public static final Module ADVANCED = newModule("31043", true,
                ProductId.IMANAGER_12i_ADVANCED);
    }

    public static final class IExpress8CModules {
        private IExpress8CModules() {
        }

        public static final Module IEXPRESS = newModule("1008", true);
    }

    public static final class IExpress9DAnd10iModules {
        private IExpress9DAnd10iModules() {
        }

        public static final Module IEXPRESS = newModule("11051", true);
    }
    public static final class IExpress11iModules {
        private IExpress11iModules() {
        }

        public static final Module IEXPRESS = newModule("21051", true);
    }
    public static final class IExpress12iModules {
        private IExpress12iModules() {
        }

        public static final Module IEXPRESS = newModule("31051", true);
    }


    /**
     * Names the module from the English bundle and registers it under its code, replacing any
     * earlier entry with that code. Calling it from a holder first triggers Module's own static
     * block, so DEFAULT_NAMES and ALL_BY_CODE are already set. A code with no bundle key makes
     * getString throw MissingResourceException, which surfaces as ExceptionInInitializerError from
     * the holder class being initialised.
     */
    private static Module newModule(String code, boolean isBase, ProductId... productIds) {
        Module result = new Module(code, DEFAULT_NAMES.getString(code), isBase);
        ALL_BY_CODE.put(result.code, result);
        return result;
    }

    static {
        // Runs once, when Module is initialised, and before any holder class can reach newModule.
        String resourceName = "com/supermap/license/commontypes/i18nresources/ModuleNames";
        // 依次尝试线程上下文类加载器和本类的类加载器，以及带/不带前导斜杠的资源名
        ClassLoader[] loaders = new ClassLoader[] { Thread.currentThread().getContextClassLoader(),
                Module.class.getClassLoader() };
        String[] names = new String[] { resourceName, "/" + resourceName };
        // The two entries index into loaders and names. For example, {1, 0} means the context
        // loader failed but this class's loader found the name without a slash. If every pair
        // fails, the IllegalStateException aborts Module's initialisation and leaves the class
        // unusable.
        int[] decide = decidePropertiesNameAndClassLoader(loaders, names);
        NAME_PROPERTIES_LOADER = loaders[decide[0]];
        NAME_PROPERTIES_RESOURCE = names[decide[1]];
        // Names are read in English, with ResourceBundle's usual fallback applying when no
        // English-specific file exists.
        DEFAULT_NAMES = ResourceBundle.getBundle(NAME_PROPERTIES_RESOURCE, Locale.ENGLISH,
                NAME_PROPERTIES_LOADER);
        // Starts empty; entries appear only as holder classes initialise, so what it contains
        // depends on which holders have been touched.
        ALL_BY_CODE = Maps.newHashMap();
    }

    /**
     * Loaders form the outer loop and names the inner one, so the order tried is context loader
     * without and then with the slash, followed by this class's loader in the same two forms.
     * getBundle reports a missing bundle by throwing, and a null context loader raises
     * NullPointerException. Both are RuntimeExceptions, so either one just moves the search on to
     * the next pair.
     */
    private static int[] decidePropertiesNameAndClassLoader(ClassLoader[] loaders, String[] names) {
        int[] result = new int[] { -1, -1 };
        for (int i = 0; i < loaders.length; i++) {
            for (int j = 0; j < names.length; j++) {
                try {
                    if (ResourceBundle.getBundle(names[j], Locale.ROOT, loaders[i]) != null) {
                        result[0] = i;
                        result[1] = j;
                        return result;
                    }
                } catch (RuntimeException e) {
                }
            }
        }
        // Reached only after every loader and name pair has thrown.
        throw new IllegalStateException("decidePropertiesNameAndClassLoader failed.");
    }

    /**
     * Returns the registered instance when the code is a key, including either part of a composite
     * code. Otherwise it builds a new, unregistered, non-base module on each call. Because holders
     * register only once initialised, a base code can reach that branch and come back with
     * isBaseModule false, though the result still equals the registered constant. A null code ends
     * in a NullPointerException from the constructor.
     */
    public static Module valueOf(String code) {
        if (ALL_BY_CODE.containsKey(code)) {
            return ALL_BY_CODE.get(code);
        } else {
            String name;
            try {
                name = DEFAULT_NAMES.getString(code);
            } catch (RuntimeException e) {
                name = "UNKNOWN";
            }
            return new Module(code, name);
        }
    }

    private final String code;

    private final String name;

    private final boolean baseModule;

    /**
     * Computed once from the code at construction, matching equals, which also compares only the
     * code.
     */
    private final int hashCode;

    /**
     * Creates a non-base module; valueOf uses it for codes that are not in the registry.
     */
    public Module(String paramCode, String paramName) {
        this(paramCode, paramName, false);
    }

    public Module(String paramCode, String paramName, boolean paramIsBaseModule) {
        this.baseModule = paramIsBaseModule;
        this.code = paramCode;
        this.name = paramName;
        // A null code throws NullPointerException here.
        this.hashCode = code.hashCode();
    }

    public boolean isBaseModule() {
        return baseModule;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * 获取指定语言国家下模块的本地化名称.
     * @param localse 语言国家.
     * @return 模块名称.
     */
    public String getLocaleName(Locale localse) {
        // Looks the bundle up again for the requested locale on every call. A missing bundle or
        // key, a null locale, or any other runtime failure falls back to the English name fixed at
        // construction, so a module that valueOf named UNKNOWN keeps that name unless the locale
        // bundle has its key.
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(NAME_PROPERTIES_RESOURCE, localse,
                    NAME_PROPERTIES_LOADER);
            return bundle.getString(code);
        } catch (RuntimeException e) {
            return getName();
        }

    }

    /**
     * Uses whatever the JVM default locale is at the time of the call.
     */
    public String getLocaleName() {
        return getLocaleName(Locale.getDefault());
    }

    /**
     * Gives the English name from construction, not a localised one.
     */
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * Accepts only objects whose class is exactly Module, so a subclass instance with the same
     * code never counts as equal. Name and base flag are ignored, which lets a copy built by
     * valueOf equal the registered constant.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(Module.class)) {
            return false;
        }
        Module module = (Module) obj;
        return this.code.equals(module.code);
    }
}
