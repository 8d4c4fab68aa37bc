/*
 * Registry for the type conversion process group. Its constructor adds TypeConversionProcesses to
 * the inherited classes list and sets the verifier's default product set to CORE, while the
 * getters return fixed name, namespace, title, description and resource bundle strings.
 */
package com.torrerio.iobjects.processes.typeConversion;

import com.torrerio.ProductSet;
import com.torrerio.iobjects.processes.AbstractIObjectsProcessRegistry;

/**
 * 类型转换
 */
public class TypeConversionRegistry extends AbstractIObjectsProcessRegistry {
	public TypeConversionRegistry() {
		classes.add(TypeConversionProcesses.class);
		verifier.setDefaultProductSet(ProductSet.CORE);
	}

	@Override
	public String getName() {
		return "iobjects_typeconversion";
	}

	@Override
	public String getDefaultNamespace() {
		return "com.torrerio.typeConversion.default";
	}

	@Override
	public String getTitle() {
		return "Title_TypeConversion";
	}

	@Override
	public String getDescription() {
		return "Description_TypeConversion";
	}

	@Override
	public String getResourceBundleName() {
		return "processes_resources";
	}
}
