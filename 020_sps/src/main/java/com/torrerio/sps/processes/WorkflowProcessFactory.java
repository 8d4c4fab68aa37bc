/*
 * Keeps an in-memory catalogue of workflow processes found by scanning registered base
 * directories, and builds processes from it on request. Scanning walks each directory recursively:
 * each subdirectory becomes a dotted namespace and gets a namespace.conf if none exists, each
 * readable .xml file becomes a Name with an optional sibling .conf, and each model-library file is
 * unpacked into its own namespaces and Names. Five maps share this state (names per namespace,
 * model path and conf path per Name, base directory per top-level namespace, source directory or
 * library per namespace), plus sets of library ids and names. createProcess resolves a Name to its
 * path and builds a WorkflowProcess, either from the library or from the XML and its .conf. The
 * unregister and reload methods remove entries from these maps and scan again.
 */
package com.torrerio.sps.processes;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.file.PathUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.XmlUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.NamespaceImpl;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelLibraryMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelLibraryMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.NamespaceMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.WorkflowProcessConfigMsgT;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.utils.FileUtils;
import com.torrerio.sps.core.utils.LocaleUtils;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.pack.ModelLibraryUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * The public methods that read or change the maps are synchronized on the instance.
 */
public class WorkflowProcessFactory implements IProcessFactory {
	/**
	 * Returned both as the factory name and as its description.
	 */
	public static final String FACTORY_NAME = "WorkflowProcessFactory";
	/**
	 * File name that scanEntry looks for, and creates when absent, in every subdirectory it scans.
	 */
	public static final String NAMESPACE_CONF = "namespace.conf";
	private static final Logger logger = LoggerFactory.getLogger(WorkflowProcessFactory.class);
	private static final String modelsDirectoryName = "models";
	/**
	 * Appended to the parent directory of the code source, so a jar in /opt/sps gives
	 * /opt/sps/models/.
	 */
	private static final String modelsPathSegment = "/models/";
	/**
	 * These two suffixes drive toConfigPath: "a/flow.xml" becomes "a/flow.conf". The match is
	 * case-sensitive.
	 */
	private static final String xmlSuffix = ".xml";
	private static final String confSuffix = ".conf";
	private static final String defaultLibraryName = "default";
	/**
	 * When null or empty, getTitle falls back to FACTORY_NAME.
	 */
	private String factoryTitle;

	/**
	 * Passed to every WorkflowProcess that this factory builds.
	 */
	private boolean parseLazy = true;
	/**
	 * 命名空间和 Name 的映射
	 */
	private Map<Namespace, List<Name>> namespaceNames;
	/**
	 * Name 和 模型路径的映射
	 */
	private Map<Name, String> modelPaths;
	/**
	 * 模型的基础目录和命名空间的映射
	 */
	private Map<Namespace, File> baseDirectories;
	/**
	 * Name 和 conf 路径的映射
	 */
	private Map<Name, String> confPaths;
	/**
	 * 命名空间和其所在目录或模型库文件的映射
	 */
	private Map<Namespace, File> namespaceDirs;
	/**
	 * Library ids already seen, checked by getAvailableModelLibraryId so that a newly assigned id
	 * does not clash with one in use.
	 */
	private Set<String> modelLibraryIds;
	/**
	 * Library names already loaded, checked by getAvailableModelLibraryName.
	 */
	private Set<String> modelLibraryNames;

	/**
	 * Any exception is logged rather than thrown, so the instance may end up holding only the
	 * directories registered before the failure.
	 */
	public WorkflowProcessFactory() {
		try {
			this.factoryTitle = CoreProperties.getString("String_model_operator");
			// Insertion order is kept so that getNamespaces returns namespaces in the order they
			// were found.
			this.namespaceNames = new LinkedHashMap<>();
			this.modelPaths = new HashMap<>();
			this.baseDirectories = new HashMap<>();
			this.confPaths = new HashMap<>();
			this.namespaceDirs = new HashMap<>();
			this.modelLibraryIds = new HashSet<>();
			this.modelLibraryNames = new HashSet<>();
			// Must run after the maps are created, because registration writes into all of them.
			registerModels();
		} catch (Exception e) {
			logger.error("WorkflowProcessFactory failed to initialize.", e);
		}
	}

	/**
	 * 设置延时解析
	 * 
	 * @param parseLazyProvider 是否延时解析工作流过程
	 */
	public void setParseLazyProvider(boolean parseLazyProvider) {
		this.parseLazy = parseLazyProvider;
	}

	/**
	 * 注册默认目录和环境变量目录的模型
	 * <p>
	 * 默认目录：精灵进程的同级路径下 models 文件夹
	 * <p>
	 * 环境变量目录：sps_models_dirs
	 */
	public void registerModels() {
		// May be null when the code source path does not exist; the null is then ignored by
		// registerDirectory.
		File defaultDirectory = defaultDirectoryPath();
		this.registerDirectory(defaultDirectory);

		String envDirs = System.getenv("sps_models_dirs");
		// Returns early when the variable is unset, empty or only whitespace.
		if (!StringUtils.isNotBlank(envDirs)) {
			return;
		}
		// Entries are separated by semicolons, so "C:/a;D:/b" registers two directories, each
		// handled by the String overload.
		String[] dirs = envDirs.split(";");
		for (String dir : dirs) {
			this.registerDirectory(dir);
		}
	}

	/**
	 * 获取基础目录
	 *
	 * @return 基础目录
	 */
	public synchronized File[] getBaseDirs() {
		// The array is a snapshot, and its order follows the HashMap rather than the order of
		// registration.
		return this.baseDirectories.values().toArray(new File[0]);
	}

	/**
	 * 获取模型基础目录对应的命名空间 <p/>
	 * 此处获取的为注册的 File 所处的点号命名空间
	 *
	 * @return 模型基础目录对应的命名空间
	 */
	public synchronized Namespace[] getBaseNamespaces() {
		return this.baseDirectories.keySet().toArray(new Namespace[0]);
	}

	/**
	 * 动态注册模型
	 *
	 * @param baseDirectory 模型文件目录
	 */
	public void registerDirectory(String baseDirectory) {
		// A null string is ignored; otherwise the path goes through the same checks as the File
		// overload.
		Optional.ofNullable(baseDirectory).map(File::new).ifPresent(this::registerDirectory);
	}

	public synchronized void registerDirectory(File baseDirectory) {
		// Only existing directories that are not already registered are loaded. The duplicate
		// check uses File.equals, which compares path strings, so the same folder reached through
		// two different spellings counts as two directories.
		Optional.ofNullable(baseDirectory)
				.filter(File::exists)
				.filter(File::isDirectory)
				.filterFalse(this::isRegisteredDirectory)
				.ifPresent(this::loadDirectory);
	}

	private boolean isRegisteredDirectory(File file) {
		return baseDirectories.values().stream().anyMatch(file::equals);
	}

	/**
	 * Linear search over the base directories; returns null when the directory was never
	 * registered.
	 */
	private synchronized Namespace findNamespaceOf(File file) {
		return baseDirectories.entrySet().stream()
				.filter(entry -> file.equals(entry.getValue()))
				.map(Map.Entry::getKey)
				.findFirst()
				.orElse(null);
	}

	/**
	 * 动态删除模型
	 * <p>
	 * 与 registerDirectory 对应
	 *
	 * @param baseDirectory 基础目录
	 */
	public void unregisterDirectory(String baseDirectory) {
		Optional.ofNullable(baseDirectory)
				.map(File::new)
				.ifPresent(this::unregisterDirectory);
	}

	/**
	 * 获取模型 XML 路径
	 *
	 * @param name Name 实例
	 * @return 模型路径
	 */
	public synchronized String getModel(Name name) {
		// Returns an empty string rather than null for an unknown Name.
		return this.modelPaths.getOrDefault(name, "");
	}

	/**
	 * 通过过程 Name 获取所注册的基础目录
	 *
	 * @param name 过程 Name
	 * @return 基础目录
	 */
	public synchronized String getBaseDirectory(Name name) {
		// A Name in a top-level namespace maps straight to its base directory. Names in nested
		// namespaces, including those from library files, are matched instead by checking which
		// base directory contains the model path.
		Namespace namespace = name.getNamespace();
		for (Map.Entry<Namespace, File> entry : this.baseDirectories.entrySet()) {
			if (namespace.equals(entry.getKey())) {
				return entry.getValue().getAbsolutePath();
			}
		}

		String model = this.getModel(name);
		if (CharSequenceUtil.isNotBlank(model)) {
			File file = new File(model);
			for (Map.Entry<Namespace, File> entry : this.baseDirectories.entrySet()) {
				if (FileUtil.isSub(entry.getValue(), file)) {
					return entry.getValue().getAbsolutePath();
				}
			}
		}
		return "";
	}

	/**
	 * 获取模型列表
	 *
	 * @return 模型列表
	 */
	public synchronized List<String> getModels() {
		// A copy, so callers cannot change the map through it.
		return new ArrayList<>(this.modelPaths.values());
	}

	/**
	 * 获取配置文件路径
	 *
	 * @param name process name
	 * @return 为空值时为匹配不到
	 */
	public synchronized String getConf(Name name) {
		return this.confPaths.getOrDefault(name, "");
	}

	/**
	 * 动态注销模型
	 * <p>
	 * 与 registerDirectory 对应
	 *
	 * @param baseDirectory 基础目录
	 */
	public synchronized void unregisterDirectory(File baseDirectory) {
		// The namespace is found first, its entries are cleared, and only then is the
		// base-directory entry removed. A directory already deleted from disk fails the exists
		// filter, so its entries stay registered.
		Optional.ofNullable(baseDirectory)
				.filter(File::exists)
				.filter(File::isDirectory)
				.map(this::findNamespaceOf)
				.ifPresentAndReturn(this::removeNamespace)
				.ifPresent(this.baseDirectories::remove);
	}

	/**
	 * Libraries are handled first because removeModelLibraryNamespaces looks up the directory in
	 * baseDirectories, which still holds the entry at this point.
	 */
	private void removeNamespace(Namespace namespace) {
		if (namespace == null) {
			return;
		}

		removeModelLibraryNamespaces(namespace);
		clearNamespaceEntries(namespace);

		// Descendants are collected into a list before clearing, because clearNamespaceEntries
		// removes keys from namespaceNames and would otherwise change the key set while it is
		// being streamed.
		List<Namespace> list = namespaceNames.keySet().stream()
				.filter(namespace::isAncestorOf)
				.collect(Collectors.toList());

		for (Namespace child : list) {
			clearNamespaceEntries(child);
		}
	}

	/**
	 * Removes each Name's model and conf path, then the namespace itself. A namespace that is not
	 * a key is left untouched.
	 */
	private void clearNamespaceEntries(Namespace namespace) {
		if (namespaceNames.containsKey(namespace)) {
			namespaceNames.get(namespace).forEach(name -> {
				this.modelPaths.remove(name);
				this.confPaths.remove(name);
			});
			namespaceNames.remove(namespace);
			namespaceDirs.remove(namespace);
		}
	}

	/**
	 * Walks every file under the base directory recursively. For each readable library it rebuilds
	 * the library's root namespace from its name and title, then clears that namespace and all its
	 * descendants.
	 */
	private void removeModelLibraryNamespaces(Namespace namespace) {
		if (baseDirectories.containsKey(namespace)) {
			File dir = baseDirectories.get(namespace);
			FileUtil.loopFiles(dir).forEach(file -> {
				if (ModelLibraryUtil.isModelLibrary(file)) {
					ModelLibraryMsg libraryMsg = ModelLibraryUtil.serializeMsgFrom(file.getPath());
					if (libraryMsg != null) {
						Namespace ns = ModelLibraryUtil.createNamespace("", libraryMsg.name(), libraryMsg.title());

						clearNamespaceEntries(ns);

						List<Namespace> list = namespaceNames.keySet().stream()
								.filter(ns::isAncestorOf)
								.collect(Collectors.toList());

						for (Namespace child : list) {
							clearNamespaceEntries(child);
						}
						// This return leaves only the lambda for the current file; the loop goes
						// on with the next file.
						return;
					}
				}
			});
		}
	}

	/**
	 * 加载文件夹 获取其中定义的工作流；
	 *
	 * @param file 工作流模型文件存在的目录；
	 */
	private void loadDirectory(File file) {
		File directory = file;

		// 以目录名作为顶层命名空间，重名时取可用名称
		String namespace = Optional.ofNullable(directory)
				.map(f -> com.torrerio.iobjects.common.utils.StringUtils.getAvailableName(directory.getName(), this::hasNamespace))
				.orElse(null);
		// A blank namespace leaves the directory unregistered.
		if (!StringUtils.isNotBlank(namespace)) {
			return;
		}

		// Stored before scanning, so that later hasNamespace and isRegisteredDirectory checks
		// already see this directory.
		baseDirectories.put(new NamespaceImpl(namespace), file);

		// Only the top-level entries are sorted by creation time. Subdirectories are recursed in
		// listFiles order.
		Optional.ofNullable(directory.listFiles()).map(this::sortFilesByCreationTime).ifPresent(
				files -> files.forEach(f -> scanEntry(namespace, WorkflowProcessUtils.getNamespaceTitle(directory, ""), f)));
	}

	/**
	 * 按照文件创建时间排序
	 *
	 * @param files 文件列表
	 * @return 文件列表
	 */
	private List<File> sortFilesByCreationTime(File[] files) {
		// Reads file attributes inside the comparator. Any failure falls back to the order that
		// listFiles gave.
		try {
			return Arrays.stream(files).sorted((f1, f2) -> NumberUtil.compare(
					PathUtil.getAttributes(FileUtil.file(f1).toPath(), true).creationTime().toMillis(),
					PathUtil.getAttributes(FileUtil.file(f2).toPath(), true).creationTime().toMillis())).collect(Collectors.toList());
		} catch (Exception e) {
			logger.warn(e.getMessage());
			return CollUtil.toList(files);
		}
	}

	/**
	 * 是否已经以给定名称注册过基础目录的命名空间
	 *
	 * @param namespace 命名空间
	 * @return 是否已经注册过该命名空间
	 */
	private boolean hasNamespace(String namespace) {
		return baseDirectories.containsKey(new NamespaceImpl(namespace));
	}

	/**
	 * 获取默认的模型加载目录
	 * <p>
	 * 目前为工作流精灵进程的同级路径 models 文件夹
	 *
	 * @return 默认的模型所在目录
	 */
	public File defaultDirectoryPath() {
		// A literal '+' is escaped before decoding so that URLDecoder keeps it instead of turning
		// it into a space, so ".../a+b/sps.jar" keeps "a+b".
		String codeSourcePath = URLDecoder.decode(WorkflowProcessFactory.class.getProtectionDomain().getCodeSource().getLocation().getPath().replace("+", "%2B"));
		File spsJar = new File(codeSourcePath);
		return spsJar.exists() ? new File(spsJar.getParent() + modelsPathSegment) : null;
	}

	/**
	 * 追加工作流模型的 name 加入到 names 列表中；支持文件层次结构：xxx/xxx.XML, xxx/xxx/xxx.XML
	 *
	 * @param namespace        命名空间
	 * @param namespaceTitle   命名空间标题
	 * @param file             文件或目录
	 */
	private void scanEntry(String namespace, String namespaceTitle, File file) {
		// The library check comes first, so a library file is never treated as an XML model or as
		// a directory.
		if (ModelLibraryUtil.isModelLibrary(file)) {
			loadModelLibraryFile(file);
		} else if (file.isDirectory()) {
			// Nested namespaces are dotted paths: directory "sub" under namespace "models" gives
			// "models.sub".
			String ns = namespace + "." + file.getName();
			String title = WorkflowProcessUtils.getNamespaceTitle(file, "");
			// Scanning writes to disk here whenever namespace.conf is missing.
			createNamespaceConfigIfAbsent(file);
			NamespaceImpl namespaceImpl = new NamespaceImpl(ns, title);
			// Registered even when the directory holds no models, so it still shows up in
			// getNamespaces.
			namespaceNames.putIfAbsent(namespaceImpl, new ArrayList<>());
			// Only the first directory seen for a namespace is kept.
			if (!namespaceDirs.containsKey(namespaceImpl)) {
				namespaceDirs.put(namespaceImpl, file);
			}
			// 递归处理
			Arrays.stream(Objects.requireNonNull(file.listFiles()))
					.forEach(f -> scanEntry(ns, title, f));

		} else if (isWorkflowFile(file)) {
			// When the inherited title is empty, the parent directory's name is used as the
			// namespace title.
			NamespaceImpl namespaceImpl = new NamespaceImpl(namespace,
					com.torrerio.iobjects.common.utils.StringUtils.isNullOrEmpty(namespaceTitle) ? file.getParentFile().getName() : namespaceTitle);
			// The simple name is the file name without its extension: "a/b/flow.xml" gives "flow".
			String nameStr = FileUtils.getFileNameWithoutExtension(file);
			NameImpl name = new NameImpl(namespaceImpl, nameStr, getProcessTitle(file), null);
			namespaceNames.computeIfAbsent(namespaceImpl, k -> new ArrayList<>()).add(name);
			if (!namespaceDirs.containsKey(namespaceImpl)) {
				namespaceDirs.put(namespaceImpl, FileUtil.getParent(file, 1));
			}
			// When an equal Name is already mapped, the first file's model and conf paths are
			// kept. The conf path is recorded even if the .conf does not exist yet;
			// createWorkflowProcess writes it on first use.
			modelPaths.computeIfAbsent(name, k -> {
				String confPath = toConfigPath(file.getPath());
				if (!com.torrerio.iobjects.common.utils.StringUtils.isNullOrEmpty(confPath)) {
					confPaths.put(name, confPath);
				}
				return file.getPath();
			});

		}
	}

	/**
	 * The new config holds the directory name without any extension as its namespace.
	 */
	public void createNamespaceConfigIfAbsent(File namespaceDir) {
		if (Arrays.stream(Objects.requireNonNull(namespaceDir.listFiles()))
				.noneMatch(name -> name.getName().equals(NAMESPACE_CONF))) {
			NamespaceConfig namespaceConfig = new NamespaceConfig();
			namespaceConfig.setNamespace(FileUtil.getPrefix(namespaceDir));
			WorkflowProcessConfigUtils.save(namespaceConfig, FileUtil.newFile(
					namespaceDir.getAbsolutePath() + FileUtil.FILE_SEPARATOR + NAMESPACE_CONF), NamespaceConfig.class);
		}
	}

	public synchronized void loadModelLibraryFile(File modelLibraryFile) {
		// Unreadable or unparsable libraries give null and are skipped entirely.
		ModelLibraryMsg libraryMsg = ModelLibraryUtil.serializeMsgFrom(FileUtil.readBytes(modelLibraryFile));
		if (libraryMsg != null) {
			ModelLibraryMsgT modelLibraryMsgT = libraryMsg.unpack();
			modelLibraryNames.add(modelLibraryMsgT.getName());
			String libraryName = libraryMsg.name();
			String libraryTitle = libraryMsg.title();
			List<NamespaceMsgT> modelGroups = ModelLibraryUtil.mergeModelGroups(modelLibraryMsgT.getModels(), modelLibraryMsgT.getModelGroups(), libraryName);
			for (NamespaceMsgT groupMsgT : modelGroups) {
				String namespace = groupMsgT.getNamespace();
				String namespaceTitle = groupMsgT.getNamespaceTitle();
				// The group whose cleaned namespace equals the library name (case-insensitive) is
				// the library's root, so it takes the library's title.
				if (CharSequenceUtil.equalsIgnoreCase(libraryName, ModelLibraryUtil.cleanModelPrefix(namespace))) {
					namespaceTitle = libraryTitle;
				}
				Namespace namespaceImpl = ModelLibraryUtil.createNamespace(namespace, libraryMsg.name(), namespaceTitle);
				namespaceNames.putIfAbsent(namespaceImpl, new ArrayList<>());
				if (!namespaceDirs.containsKey(namespaceImpl)) {
					namespaceDirs.put(namespaceImpl, modelLibraryFile);
				}

				// Only the models belonging to this group are registered under it.
				List<ModelMsgT> modelMsgTS = ModelLibraryUtil.getModelMsgByNamespace(modelLibraryMsgT.getModels(), namespace, modelLibraryMsgT.getName());
				for (ModelMsgT modelMsgT : modelMsgTS) {
					Name name = ModelLibraryUtil.createName(namespaceImpl, modelMsgT.getSimpleName(), getModelTitle(modelMsgT), modelMsgT.getWorkflow().getDescription());
					// Also registers every ancestor of the model's namespace, so that the tree can
					// be navigated down to it.
					registerNamespaceChain(name, modelLibraryFile, libraryName, libraryMsg.title());
					if (name != null) {
						// createName may return null; such models are skipped.
						namespaceNames.computeIfAbsent(name.getNamespace(), k -> new ArrayList<>()).add(name);
						// Both the conf path and the model path point at the library file itself.
						// createWorkflowProcess tells the two kinds of source apart by the path.
						confPaths.putIfAbsent(name, modelLibraryFile.getPath());
						modelPaths.putIfAbsent(name, modelLibraryFile.getPath());
					}
				}
			}
			// Libraries without an id get one later, when a process is first created from them.
			if (CharSequenceUtil.isNotEmpty(libraryMsg.id())) {
				modelLibraryIds.add(libraryMsg.id());
			}
			// A library with no groups is still listed, as an empty namespace.
			if (modelGroups.isEmpty()) {
				Namespace namespaceImpl = ModelLibraryUtil.createNamespace("", libraryName, libraryTitle);
				namespaceNames.putIfAbsent(namespaceImpl, new ArrayList<>());
			}
		}
	}

	/**
	 * For namespace parts [p0, p1, p2] it registers "p0.p1" titled p1 and "p0.p1.p2" titled p2; a
	 * part equal to the library name takes the library title instead. p0 on its own is never
	 * registered here, and an empty parts array would throw on the first access.
	 */
	private void registerNamespaceChain(Name name, File modelLibraryFile, String libraryName, String libraryTitle) {
		if (name == null) {
			return;
		}
		Namespace dotNamespace = name.getNamespace();
		String[] namespaceParts = dotNamespace.getParts();
		StringBuilder namespace = new StringBuilder();
		namespace.append(namespaceParts[0]);
		// Adds the separator after the first part only when more parts follow.
		if (namespaceParts.length > 1) {
			namespace.append(".");
		}
		for (int i = 1; i < namespaceParts.length; i++) {
			namespace.append(namespaceParts[i]);
			String namespacePart = namespaceParts[i];
			if (CharSequenceUtil.equals(libraryName, namespaceParts[i])) {
				namespacePart = libraryTitle;
			}
			NamespaceImpl namespaceImpl = new NamespaceImpl(namespace.toString(), namespacePart);
			this.namespaceNames.putIfAbsent(namespaceImpl, new ArrayList<>());
			if (!namespaceDirs.containsKey(namespaceImpl)) {
				namespaceDirs.put(namespaceImpl, modelLibraryFile);
			}
			// No trailing dot is added after the last part.
			if (i != namespaceParts.length - 1) {
				namespace.append(".");
			}
		}
	}

	/**
	 * 获取过程的标题
	 *
	 * @param modelFile 模型文件
	 * @return 标题
	 */
	private String getProcessTitle(File modelFile) {
		// The nameTitle in the sibling .conf wins when present. Otherwise the title comes from the
		// XML.
		String title = Optional.ofNullable(toConfigPath(modelFile.getPath()))
				.map(File::new)
				.filter(File::exists)
				.map(WorkflowProcessConfigUtils::load)
				.map(WorkflowProcessConfig::getNameTitle)
				.orElse("");
		if (com.torrerio.iobjects.common.utils.StringUtils.isNullOrEmpty(title)) {
			title = getXmlTitle(modelFile);
		}
		return title;
	}

	private String getModelTitle(ModelMsgT modelMsgT) {
		WorkflowProcessConfigMsgT configMsgT = modelMsgT.getConfig();
		// Picks the Chinese or English config title by locale, and falls back to the model's own
		// title when the config is missing or that title is empty.
		String title = configMsgT == null ? null : (LocaleUtils.isChineseEnvironment() ? configMsgT.getChineseTitle() : configMsgT.getEnglishTitle());
		if (StrUtil.isEmpty(title)) {
			title = modelMsgT.getTitle();
		}
		return title;
	}

	/**
	 * 获取过程的 XML 标题
	 *
	 * @param modelFile 模型文件
	 * @return 标题
	 */
	private String getXmlTitle(File modelFile) {
		try {
			// Reads the text of the root's "title" element. A missing file or element falls back
			// to the file name without its extension, and so does a parse error, after logging.
			return Optional.ofNullable(modelFile).filter(FileUtil::exist)
					.map(XmlUtil::readXML)
					.map(XmlUtil::getRootElement)
					.map(root -> XmlUtil.getElement(root, "title"))
					.map(Node::getTextContent)
					.orElse(FileUtils.getFileNameWithoutExtension(modelFile));
		} catch (Exception e) {
			LoggerUtils.getLogger(this.getClass()).error(e.getMessage(), e);
			return FileUtils.getFileNameWithoutExtension(modelFile);
		}
	}

	/**
	 * 根据模型地址获取配置文件地址
	 *
	 * @param modelPath 模型文件地址
	 * @return 为 null 时即不存在配置文件
	 */
	private String toConfigPath(String modelPath) {
		// Returns null for null, empty or non-.xml paths: "x/flow.xml" gives "x/flow.conf", while
		// "x/FLOW.XML" gives null.
		return Optional.ofNullable(modelPath)
				.filterFalse(com.torrerio.iobjects.common.utils.StringUtils::isNullOrEmpty)
				.filter(f -> f.endsWith(xmlSuffix))
				.map(f -> f.substring(0, f.length() - xmlSuffix.length()) + confSuffix)
				.orElse(null);
	}

	/**
	 * Accepts only existing, readable regular files whose absolute path ends in lowercase ".xml".
	 */
	private boolean isWorkflowFile(File f) {
		return Optional.ofNullable(f)
				.filter(File::exists)
				.filter(File::isFile)
				.filter(File::canRead)
				.map(File::getAbsolutePath)
				.map(p -> p.endsWith(xmlSuffix))
				.orElse(false);
	}

	/**
	 * 获取工厂的名称
	 *
	 * @return 工厂名称
	 */
	@Override
	public String getFactoryName() {
		return FACTORY_NAME;
	}

	/**
	 * 获取工厂的标题
	 * <p>
	 * This method returns the title of the factory.
	 *
	 * @return 标题
	 */
	@Override
	public String getTitle() {
		// Falls back to FACTORY_NAME while no title is set.
		return com.torrerio.iobjects.common.utils.StringUtils.isNullOrEmpty(this.factoryTitle) ? getFactoryName() : this.factoryTitle;
	}

	/**
	 * 设置工厂标题
	 *
	 * @param title 标题
	 */
	@Override
	public void setTitle(String title) {
		this.factoryTitle = title;
	}


	/**
	 * 获取工厂描述信息
	 * <p>
	 * This method returns the description of the factory.
	 *
	 * @return 描述
	 */
	@Override
	public String getFactoryDescription() {
		return FACTORY_NAME;
	}

	/**
	 * 获取所有已加载的过程名称
	 *
	 * @return 过程名称数组
	 */
	@Override
	public synchronized Name[] getProcessNames() {
		// Every Name that has a model path, from XML files and libraries alike.
		return this.modelPaths.keySet().toArray(new Name[0]);
	}

	/**
	 * 获取指定命名空间下已加载的过程名称
	 *
	 * @param namespace 命名空间
	 * @return 过程名称数组
	 */
	@Override
	public synchronized Name[] getProcessNames(Namespace namespace) {
		// A null or unknown namespace gives an empty array.
		return Optional.ofNullable(namespace).map(this.namespaceNames::get)
				.map(l -> l.toArray(new Name[0]))
				.orElse(new Name[0]);
	}

	/**
	 * 获取已注册并加载的命名空间
	 *
	 * @return 命名空间数组
	 */
	@Override
	public synchronized Namespace[] getNamespaces() {
		return this.namespaceNames.keySet().toArray(new Namespace[0]);
	}

	/**
	 * 指定某一命名空间进行获取
	 *
	 * @param parentNamespace 父命名空间
	 * @return 子命名空间
	 */
	@Override
	public synchronized Namespace[] getNamespaces(Namespace parentNamespace) {
		// Filters every known namespace through isParentOf on the given parent. A null parent
		// gives an empty array.
		return Optional.ofNullable(parentNamespace).map(n -> namespaceNames.keySet().stream()
				.filter(parentNamespace::isParentOf)
				.toArray(Namespace[]::new))
				.orElse(new Namespace[0]);
	}

	/**
	 * 是否通过命名空间定位过程
	 *
	 * @return 方法永远返回true
	 */
	@Override
	public boolean locateProcessWithNamespace() {
		return true;
	}

	/**
	 * 获取过程的版本号
	 * <p>
	 * 目前固定为 1.0
	 *
	 * @param name 过程的引用名称
	 * @return 版本号
	 */
	@Override
	public double getVersion(Name name) {
		return 1.0;
	}

	/**
	 * 获取兼容版本
	 *
	 * @param name 过程的引用名称
	 * @return 兼容版本
	 */
	@Override
	public double getCompatibleVersion(Name name) {
		return 1.0;
	}

	/**
	 * 创建过程实例
	 *
	 * @param name 给定名称
	 * @return 过程
	 */
	@Override
	public synchronized IProcess createProcess(Name name) {
		// A null name gives null. Errors are logged and also give null.
		IProcess ret = null;
		try {
			ret = Optional.ofNullable(name)
					.map(this::getModelPath)
					.map(p -> createWorkflowProcess(name, p))
					.orElse(null);
		} catch (Throwable e) {
			logger.warn(new StringBuilder("create process \"").append(name.getSimpleName()).append("\" error!").toString(), e);
		}

		return ret;
	}

	/**
	 * An unregistered Name gives an empty string, which is still passed on to
	 * createWorkflowProcess.
	 */
	private String getModelPath(Name name) {
		return Arrays.stream(this.getProcessNames())
				.filter(nameImpl -> nameImpl.equals(name))
				.findFirst()
				.map(this.modelPaths::get)
				.orElse("");
	}

	/**
	 * 重新获取指定命名空间
	 *
	 * @param namespace 待重新获取的空间
	 * @return 结果
	 */
	@Override
	public synchronized boolean reloadProcess(Namespace namespace) {
		// Only top-level base namespaces can be reloaded; nested namespaces return false.
		if (!this.baseDirectories.containsKey(namespace)) {
			return false;
		}
		File baseDirectory = this.baseDirectories.get(namespace);
		// Unregistering first frees the namespace, so the reload gets a clean set of entries for
		// that directory.
		unregisterDirectory(baseDirectory);
		registerDirectory(baseDirectory);
		return true;
	}

	/**
	 * 重新获取工厂下所有名称
	 * 	先记录已注册的基础目录，清空缓存后重新注册
	 *
	 * @see WorkflowProcessFactory#reloadProcess(Namespace)
	 *
	 * @return 结果，永远为 true
	 */
	@Override
	public synchronized boolean reloadAll() {
		// Taken before clearing, so directories registered at runtime can be loaded again
		// afterwards.
		File[] baseDirs = getBaseDirs();

		this.namespaceNames.clear();
		this.modelPaths.clear();
		this.baseDirectories.clear();
		this.confPaths.clear();
		this.namespaceDirs.clear();
		this.modelLibraryIds.clear();
		this.modelLibraryNames.clear();

		// 移除了所有缓存数据，重新加载
		registerModels();
		for (File baseDir : baseDirs) {
			// Skips directories that registerModels has already loaded, and goes straight to
			// loadDirectory without the exists and isDirectory checks.
			Optional.ofNullable(baseDir).filterFalse(this::isRegisteredDirectory).ifPresent(this::loadDirectory);
		}
		return true;
	}

	/**
	 * 获取同名(简单名称)的名称信息
	 *
	 * @param processName 简单名称
	 * @param firstOnly 是否只取第一个（未使用）
	 * @return 名称列表
	 */
	@Override
	public synchronized List<Name> findName(String processName, boolean firstOnly) {
		// firstOnly is ignored. Every Name whose simple name equals processName exactly is
		// returned, from all namespaces.
		List<Name> nameList = new ArrayList<>();
		for (Name name : this.modelPaths.keySet()) {
			if (name.getSimpleName().equals(processName)) {
				nameList.add(name);
			}
		}
		return nameList;
	}

	/**
	 * 将工作流模型转为工作流过程
	 *
	 * @param name 给定名称
	 * @param path 给定路径
	 * @return 加载好的过程
	 */
	private IProcess createWorkflowProcess(Name name, String path) {
		WorkflowProcess ret = null;
		try {
			// Library models are looked up by simple name and namespace inside the library bytes.
			if (ModelLibraryUtil.isModelLibrary(path)) {
				ModelLibraryMsg libraryMsg = ModelLibraryUtil.serializeMsgFrom(FileUtil.readBytes(path));
				if (libraryMsg != null) {
					ModelMsg modelMsg = ModelLibraryUtil.getModelMsg(libraryMsg, name.getSimpleName(), name.getNamespace().getNamespace());
					String id = libraryMsg.id();
					// A library without an id is given a unique UUID-based id, and the library
					// file is rewritten on disk with it.
					if (CharSequenceUtil.isEmpty(id)) {
						id = getAvailableModelLibraryId(IdUtil.fastUUID());
						modelLibraryIds.add(id);
						ModelLibraryMsgT libraryMsgT = libraryMsg.unpack();
						libraryMsgT.setId(id);
						FileUtil.writeBytes(libraryMsgT.serializeToBinary(), path);
					}
					ret = ModelLibraryUtil.getWorkflowProcess(modelMsg, libraryMsg.name(), id, parseLazy);
				}
			} else {
				IWorkflow workflow = XmlSerializerFactory.loadWorkflow(path);
				// XML models registered by scanEntry end in ".xml", so toConfigPath gave them a
				// conf path.
				String confPath = confPaths.get(name);
				File confFile = new File(confPath);
				if (confFile.exists()) {
					WorkflowProcessConfig config = WorkflowProcessConfigUtils.load(confFile);
					// A non-empty title from the config overrides the Name's title.
					Optional.ofNullable(config.getNameTitle()).filter(com.torrerio.iobjects.common.utils.StringUtils::isNotNullOrEmpty).ifPresent(name::setTitle);
					ret = new WorkflowProcess(workflow, name, config, parseLazy);
				} else {
					// On first creation, a default config is written next to the model.
					ret = new WorkflowProcess(workflow, name, parseLazy);
					WorkflowProcessConfigUtils.save(ret.getConfig(), confFile);
				}
			}
		} catch (Exception e) {
			// Failures are logged and null is returned.
			logger.error(new StringBuilder("Process named ").append(name.toString()).append(" failed to initialize.").toString(), e);
		}
		return ret;
	}

	public synchronized File getNamespaceDirFile(Namespace namespace) {
		// Gives the directory or library file that a namespace came from, or null when the
		// namespace is unknown.
		return namespaceDirs.get(namespace);
	}

	public String getAvailableNamespaceTitle(String title) {
		// Collects the titles of all namespaces, so a title already used anywhere in the tree is
		// treated as taken.
		Set<String> titles = new HashSet<>();
		for (Namespace namespace : getNamespaces()) {
			titles.add(namespace.getTitle());
		}
		return com.torrerio.iobjects.common.utils.StringUtils.getAvailableName(title, titles::contains);
	}

	public String getAvailableModelLibraryId(String modelLibraryId) {
		// Checks only the ids recorded from loaded libraries and from ids assigned in
		// createWorkflowProcess.
		return com.torrerio.iobjects.common.utils.StringUtils.getAvailableName(modelLibraryId, modelLibraryIds::contains);
	}

	public String getAvailableModelLibraryName(String modelLibraryName) {
		// Checks only the names of libraries loaded since the last reloadAll.
		return com.torrerio.iobjects.common.utils.StringUtils.getAvailableName(modelLibraryName, modelLibraryNames::contains);
	}
}
