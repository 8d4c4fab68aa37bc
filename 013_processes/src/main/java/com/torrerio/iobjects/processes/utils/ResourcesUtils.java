/*
 * Checks that every localizable text in the process classes has a key in the .properties resource
 * files, and reports keys that no code uses. Classes under the base package are gathered from the
 * classpath, and each file's keys start with a use count of zero. Every caption, title or
 * description found on annotations, and from getTitle and getDescription of ProcessRegistry
 * implementations, increments the count of the key equal to that text. Texts without a key, and
 * keys left at zero, fail the check; in modify mode unused keys are removed instead, and the
 * source copy of the file is rewritten sorted by key.
 */
package com.torrerio.iobjects.processes.utils;

import cn.hutool.core.io.FileUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDefs;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessRegistry;

import org.apache.commons.lang3.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 资源文件处理类
 * <br/>
 * 功能说明：<br/>
 * 1、检查代码注解以及ProcessRegistry实现类中的资源化内容是否都已在.properties文件中定义，未定义的会输出提示，防止漏项。<br/>
 * 2、.properties文件中定义了但代码中没有用到的资源项会被输出；modifyPropertiesFile为true时，这些资源项会从.properties文件中删除。<br/>
 * 使用方法：在单元测试中调用checkDefaultPropertyFiles方法。
 * <br/>
 * 参数说明：<br/>
 * modifyPropertiesFile:是否修改properties文件<br/>
 * startupPath:启动项目后，classes的位置，例如${basedir}/target/test-classes。<br/>
 */
public class ResourcesUtils {
  // 代码的基础包名称
  private static final String basePackage = "com.torrerio.iobjects.processes";
  // .properties在target的相对路径
  private static final String targetClassesPath = "target\\classes";
  // .properties在src的相对路径
  private static final String sourceResourcesPath = "src\\main\\resources";
  // 测试代码的编译目录
  private static final String testClassesPath = "target/test-classes/";

  /**
   * 默认.properties文件
   *
   * @param startupPath        启动项目后，classes的位置
   * @param modifyPropertiesFile 是否修改properties文件
   * @return 是否操作成功，根据输出信息判断。
   * @throws IOException 异常
   */
  public static boolean checkDefaultPropertyFiles(boolean modifyPropertiesFile, String startupPath) throws IOException {
    // Backslashes become slashes so the suffix test also works for Windows paths; e.g.
    // ".../mod/target/test-classes/" is cut to ".../mod/" and becomes ".../mod/target\classes".
    startupPath = startupPath.replace("\\", "/");
    Set<String> propertyFiles = new HashSet<>();
    // Only a path ending in target/test-classes/, trailing slash included, gets property files
    // collected; any other path leaves the set empty, so classes are still scanned but no file is
    // checked.
    if (startupPath.endsWith(testClassesPath)) {
      startupPath = startupPath.substring(0, startupPath.indexOf(testClassesPath));
      startupPath += targetClassesPath;
      FilenameFilter filter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          // Only .properties files directly in that directory are taken; subdirectories are not
          // searched.
          return name.toLowerCase().endsWith(".properties");
        }
      };
      File file = new File(startupPath);
      if (file.exists()) {
        File[] files = file.listFiles(filter);
        for (File f : files) {
          // Only file names are kept, and checkPropertyFile resolves each one through the class
          // loader, so every file must be reachable as a classpath resource.
          propertyFiles.add(f.getName());
        }
      }
    }
    return checkPropertyFiles(propertyFiles, modifyPropertiesFile, startupPath);
  }

  /**
   * 检查资源文件是否正确
   *
   * @param propertyFiles      修改人员指定的Properties文件
   * @param startupPath        修改人员指定的源代码所在路径(classes所在的位置)，如果选择正确的话，能遍历全部的源代码。
   * @param modifyPropertiesFile 自动修改注解生成的资源文件。
   * @return true代表资源文件没问题，false表示有资源没有对应上。
   * @throws IOException 异常
   */
  public static boolean checkPropertyFiles(Set<String> propertyFiles, boolean modifyPropertiesFile, String startupPath) throws IOException {
    // Normalizing again turns the "target\classes" built by checkDefaultPropertyFiles into
    // "target/classes", which becomes the prefix that class directories must start with in
    // findClasses.
    startupPath = startupPath.replace("\\", "/");
    if (startupPath.endsWith(testClassesPath)) {
      startupPath = startupPath.substring(0, startupPath.indexOf(testClassesPath));
    }
    Set<Class<?>> classes = findClasses(basePackage, startupPath);
    // When no classes are found the check fails without reading any property file.
    if (classes == null || classes.isEmpty()) {
      return false;
    }
    boolean result = true;
    for (String propertiesFile : propertyFiles) {
      // The non-short-circuit &= keeps checking and reporting the remaining files after one fails.
      result &= checkPropertyFile(propertiesFile, modifyPropertiesFile, classes);
    }

    return result;
  }

  /**
   * 检查资源文件是否正确。
   *
   * @param propertiesFile     properties文件
   * @param modifyPropertiesFile 自动修改注解生成的资源文件。
   * @param classes            待检查的类
   * @return true代表资源文件没问题，false表示有资源没有对应上。
   * @throws IOException 异常
   */
  private static boolean checkPropertyFile(String propertiesFile, boolean modifyPropertiesFile, Set<Class<?>> classes) throws IOException {
    URL fileURL = Thread.currentThread().getContextClassLoader().getResource(propertiesFile);
    // A file that is not on the classpath fails the check.
    if (fileURL == null) {
      System.out.printf("%s 资源不存在.", propertiesFile);
      return false;
    }
    boolean result = true;
    // Use counts per key: every key starts at zero and checkResourceKey only increments keys
    // already present, so a key still at zero at the end is unused.
    Map<String, Integer> keyCounts = new HashMap<>();
    // 资源键值对，按键排序
    Map<String, String> keyValuePairs = new TreeMap<>();
    File file = null;
    try {
      String resource = fileURL.toURI().getPath();
      // Rewriting targets the source copy rather than the compiled one; e.g.
      // "/x/mod/target/classes/a.properties" becomes "\x\mod\src\main\resources\a.properties".
      if (modifyPropertiesFile) {
        resource = resource.replace("/", "\\").replace(targetClassesPath, sourceResourcesPath);
      }
      System.out.printf("开始处理文件%s.", resource);
      System.out.println();
      file = new File(resource);

      // Lines are read with the platform default charset, which FileWriter also uses when the file
      // is rewritten.
      FileUtil.readLines(file, Charset.defaultCharset()).forEach(k -> {
        // Each key is the trimmed text before the first "=". A line without "=" throws, and the
        // catch then fails the check without rewriting the file. For a repeated key, the last
        // line wins.
        if (!k.startsWith("#") && StringUtils.isNotBlank(k)) {
          String key = k.substring(0, k.indexOf("=")).trim();
          keyCounts.put(key, 0);
          // The whole line is stored as the value so the rewrite reproduces it verbatim; comment
          // and blank lines are not stored and are absent from a rewritten file.
          keyValuePairs.put(key, k);
        }
      });
    } catch (Exception exception) {
      exception.printStackTrace();
      return false;
    }

    for (Class<?> clazz : classes) {
      String className = clazz.getSimpleName();
      // ProcessRegistry implementations are instantiated through their no-argument constructor so
      // getTitle and getDescription can be called; the texts they return must themselves be keys.
      if (ProcessRegistry.class.isAssignableFrom(clazz)) {
        // 实现类
        try {
          Object instance = clazz.newInstance();
          Method getTitle = clazz.getMethod("getTitle");
          Method getDescription = clazz.getMethod("getDescription");

          String title = (String) getTitle.invoke(instance);
          result &= checkResourceKey(keyCounts, title, "getTitle", className);

          String desc = (String) getDescription.invoke(instance);
          result &= checkResourceKey(keyCounts, desc, "getDescription", className);

        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
          // Reflection failures are printed but do not fail the check, so that class's title and
          // description go unverified.
          e.printStackTrace();
        }
      }

      // getDeclaredMethods covers only methods declared in the class itself; an inherited method
      // is checked when its declaring class is scanned, if that class was found.
      Method[] methods = clazz.getDeclaredMethods();
      for (Method method : methods) {
        String methodName = method.getName();
        // 检查方法注解
        Annotation[] values = method.getAnnotations();
        result &= checkAnnotations(keyCounts, className, methodName, values);

        // 检查参数注解
        Annotation[][] parameterValues = method.getParameterAnnotations();
        // Each parameter's annotation array is checked separately, so annotations on parameters
        // count the same as those on the method.
        for (Annotation[] ss : parameterValues) {
          result &= checkAnnotations(keyCounts, className, methodName, ss);
        }
      }
    }

    // 检查资源文件定义，但是没有在代码中使用的。
    AtomicBoolean res = new AtomicBoolean(true);
    keyCounts.forEach((k, v) -> {
      // A key still at zero was never matched by any code text; in modify mode it is dropped from
      // the rewrite without failing the check, otherwise it is printed and the check fails.
      if (v == 0) {
        if (modifyPropertiesFile) {
          // 删除这一行键值对
          keyValuePairs.remove(k);
        } else {
          System.out.println(k);
          res.set(false);
        }
      }
    });
    result &= (res.get());
    // The hint is shown only when unused keys were printed, which never happens in modify mode.
    if (!res.get() && !modifyPropertiesFile) {
      System.out.println("以上资源没有在当前代码中没有用到，请手动删除也可以将测试代码中的modifyPropertiesFile设置成true再次运行后自动删除。");
    }

    if (modifyPropertiesFile) {
      // 将修改后文件内容写入文件中
      BufferedWriter bw = new BufferedWriter(new FileWriter(file.getCanonicalPath()));
      keyValuePairs.forEach((k, v) -> {
        try {
          // A failed write is printed and the loop moves on to the next key.
          bw.write(v + "\r\n");
        } catch (IOException e) {
          e.printStackTrace();
        }
      });

      bw.close();

      System.out.println("手动处理完成，请查看.properties文件，仔细对比后提交");
    }
    System.out.println();
    return result;
  }

  /**
   * 检查注解中的资源化内容
   *
   * @param keyCounts     资源文件键值次数
   * @param className     类名
   * @param methodName    方法名
   * @param annotationDefs 注解
   */
  private static boolean checkAnnotations(Map<String, Integer> keyCounts, String className, String methodName, Annotation[] annotationDefs) {
    boolean result = true;
    for (Annotation annotationDef : annotationDefs) {
      String annotationName = annotationDef.annotationType().getSimpleName();
      String title = "";
      String desc = "";
      // Annotations are matched by simple type name, ignoring case, before the cast; annotation
      // types other than these five are ignored.
      if (annotationName.equalsIgnoreCase("NamespaceDef")) {
        NamespaceDef namespaceDef = (NamespaceDef) annotationDef;
        // Texts are trimmed before lookup, matching the trimmed keys read from the file.
        title = namespaceDef.title().trim();
        desc = namespaceDef.description().trim();

        result &= checkResourceKey(keyCounts, title, methodName, className);
        result &= checkResourceKey(keyCounts, desc, methodName, className);


      } else if (annotationName.equalsIgnoreCase("ProcessDef")) {
        ProcessDef processDef = (ProcessDef) annotationDef;
        title = processDef.caption().trim();
        desc = processDef.description().trim();

        result &= checkResourceKey(keyCounts, title, methodName, className);
        result &= checkResourceKey(keyCounts, desc, methodName, className);


      } else if (annotationName.equalsIgnoreCase("OutputDef")) {
        OutputDef outputDef = (OutputDef) annotationDef;
        title = outputDef.caption().trim();
        desc = outputDef.description().trim();

        result &= checkResourceKey(keyCounts, title, methodName, className);
        result &= checkResourceKey(keyCounts, desc, methodName, className);

      } else if (annotationName.equalsIgnoreCase("OutputDefs")) {
        OutputDefs outputDefs = (OutputDefs) annotationDef;
        // OutputDefs is the container form, and each OutputDef inside it is checked like a single
        // one.
        for (OutputDef out : outputDefs.value()) {
          title = out.caption().trim();
          desc = out.description().trim();
          result &= checkResourceKey(keyCounts, title, methodName, className);
          result &= checkResourceKey(keyCounts, desc, methodName, className);
        }

      } else if (annotationName.equalsIgnoreCase("InputDef")) {
        InputDef inputDef = (InputDef) annotationDef;
        title = inputDef.caption().trim();
        desc = inputDef.description().trim();

        result &= checkResourceKey(keyCounts, title, methodName, className);
        result &= checkResourceKey(keyCounts, desc, methodName, className);

      }
    }

    return result;
  }

  /**
   * 检查键值是否已资源化，并累计其使用次数。
   *
   * @param keyCounts  资源文件键值次数
   * @param value      键值
   * @param methodName 方法名
   * @param className  类名
   */
  private static boolean checkResourceKey(Map<String, Integer> keyCounts, String value, String methodName, String className) {
    boolean result = true;
    // Blank texts are skipped and count as passing, so an annotation with an empty description
    // needs no key.
    if (StringUtils.isNotBlank(value)) {
      if (keyCounts.containsKey(value)) {
        // keyCounts already holds the key, so v is never null here and the count simply goes up by
        // one.
        keyCounts.compute(value, (k, v) -> {
          if (v == null) {
            v = 1;
          } else {
            v++;
          }
          return v;
        });
      } else {
        // The annotation text itself must be the key; e.g. a caption "Buffer" needs a line
        // "Buffer=..." in the file.
        result = false;
        System.out.printf("class: %s\r\nmethod: %s\r\nresource: %s\r\n该注解内容没有资源化，请在.properties文件中添加对应的资源。", className, methodName, value);
        System.out.println();
      }

    }
    return result;
  }


  /**
   * 在给定的包路径和文件路径下查找所有的类
   *
   * @param basePackage 包路径
   * @param startupPath 文件路径
   * @return basePackage下的所有class类文件。
   */
  private static Set<Class<?>> findClasses(String basePackage, String startupPath) {
    // LinkedHashSet keeps classes in discovery order and drops any class found again through
    // another URL.
    Set<Class<?>> classes = new LinkedHashSet<>();
    boolean recursive = true;
    String packageName = basePackage;
    String packageDirName = packageName.replace('.', '/');
    try {
      // getResources returns every classpath location of the package directory, for instance both
      // the main and the test output directories.
      Enumeration<URL> dirs = Thread.currentThread().getContextClassLoader().getResources(packageDirName);
      // 循环迭代下去
      while (dirs.hasMoreElements()) {
        // 获取下一个元素
        URL url = dirs.nextElement();
        // 得到协议的名称
        String protocol = url.getProtocol();
        // 如果是以文件的形式保存
        if ("file".equals(protocol)) {
          // 获取包的物理路径
          String filePath = URLDecoder.decode(url.getFile(), "UTF-8");
          // 以文件的方式扫描整个包下的文件 并添加到集合中
          if (filePath.startsWith(startupPath)) {
            // Directory locations are kept only under startupPath, so a package copy in another
            // output directory is skipped.
            collectClassesFromDirectory(packageName, filePath, recursive, classes);
          }
        } else if ("jar".equals(protocol)) {
          JarFile jar;
          // 如果是jar包文件
          try {
            // 获取jar
            jar = ((JarURLConnection) url.openConnection()).getJarFile();
            // 从此jar包 得到一个枚举类
            Enumeration<JarEntry> entries = jar.entries();
            // 同样的进行循环迭代
            while (entries.hasMoreElements()) {
              // 获取jar里的一个实体 可以是目录 和一些jar包里的其他文件 如META-INF等文件
              JarEntry entry = entries.nextElement();
              // Jar entries are not filtered by startupPath, so every jar holding the package
              // contributes its classes.
              String name = entry.getName();
              // 如果是以/开头的
              if (name.charAt(0) == '/') {
                // 获取后面的字符串
                name = name.substring(1);
              }
              // 如果前半部分和定义的包名相同
              if (name.startsWith(packageDirName)) {
                // packageName is reassigned to each entry's directory; e.g.
                // "com/torrerio/iobjects/processes/utils/X.class" gives package
                // "com.torrerio.iobjects.processes.utils" and class name "X" once the six
                // characters of ".class" are stripped.
                int idx = name.lastIndexOf('/');
                // 如果包含"/"
                if (idx != -1) {
                  // 获取包名 把"/"替换成"."
                  packageName = name.substring(0, idx).replace('/', '.');
                }
                // 如果包含"/" 或者可以迭代下去
                if ((idx != -1) || recursive) {
                  // 如果是一个.class文件 而且不是目录
                  if (name.endsWith(".class") && !entry.isDirectory()) {
                    // 去掉后面的".class" 获取真正的类名
                    String className = name.substring(packageName.length() + 1, name.length() - 6);
                    try {
                      // 添加到classes
                      classes.add(Class.forName(packageName + '.' + className));
                    } catch (ClassNotFoundException e) {
                      // A class that cannot be loaded is logged and skipped, and the scan goes on.
                      LoggerUtils.error(ResourcesUtils.class, e);
                    }
                  }
                }
              }
            }
          } catch (IOException e) {
            LoggerUtils.error(ResourcesUtils.class, e);
          }
        }
      }
    } catch (IOException e) {
      LoggerUtils.error(ResourcesUtils.class, e);
    }
    // Returns whatever was collected before any IOException, possibly an empty set, which
    // checkPropertyFiles treats as failure.
    return classes;
  }

  /**
   * 以文件的形式来获取包下的所有Class
   *
   * @param packageName 包名
   * @param fileDir     包的路径
   * @param recursive   是否需要迭代遍历到下一层
   * @param classes     存放所有class的集合
   */
  private static void collectClassesFromDirectory(String packageName, String fileDir, boolean recursive, Set<Class<?>> classes) {
    File dir = new File(fileDir);
    if (!dir.exists() || !dir.isDirectory()) {
      return;
    }
    // 遍历该目录下的所有的class文件（包含文件夹）
    File[] files = dir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        // With recursive set, subdirectories pass the filter and are descended into below; nested
        // class files such as A$B.class match too and load by that binary name.
        return (recursive && file.isDirectory()) || file.getName().endsWith(".class");
      }
    });

    for (File file : files) {
      if (file.isDirectory()) {
        // 如果是目录 则继续扫描
        collectClassesFromDirectory(packageName + "." + file.getName(), file.getAbsolutePath(), recursive, classes);
      } else {
        // 获取类名
        String className = file.getName().substring(0, file.getName().length() - 6);
        try {
          // 添加到集合中去
          classes.add(Thread.currentThread().getContextClassLoader().loadClass(packageName + '.' + className));
        } catch (ClassNotFoundException e) {
          LoggerUtils.error(ResourcesUtils.class, e);
        }
      }
    }
  }

}
