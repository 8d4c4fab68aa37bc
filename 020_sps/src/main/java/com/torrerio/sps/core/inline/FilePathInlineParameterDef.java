/*
 * Defines members of a String used as a file path: the name without its extension, the extension,
 * and the parent directory. Its property type is FilePathProperty, so the factory returns it only
 * when asked for String together with that property class, never as the default String definition.
 */
package com.torrerio.sps.core.inline;

import cn.hutool.core.io.FileUtil;

import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.impls.FilePathProperty;
import com.torrerio.sps.core.utils.FileUtils;

import java.io.File;

public class FilePathInlineParameterDef extends AbstractInlineParameterDef<String> {
	@Override
	protected void initMembers() {
		members.add(fileNameMember());
		members.add(fileExtensionMember());
		members.add(parentFileMember());
	}

	private InlineParameterMember<String> fileNameMember() {
		InlineParameterMember<String> member = new InlineParameterMemberImpl<>("fileName");
		member.setInlineParameterDef(createDef(String.class));
		member.setTitle(CoreProperties.getString("String_FileName"));
		member.setValueSupport(value -> {
			if (value instanceof String) {
				// Non-String input yields an empty string, here and in the extension member.
				return FileUtils.getFileNameWithoutExtension((String) value);
			}
			return "";
		});
		return member;
	}

	private InlineParameterMember<String> fileExtensionMember() {
		InlineParameterMemberImpl<String> member = new InlineParameterMemberImpl<>("fileExtension");

		member.setInlineParameterDef(createDef(String.class));
		member.setTitle(CoreProperties.getString("String_FileExtension"));
		member.setValueSupport(value -> {
			if (value instanceof String) {
				return FileUtil.getSuffix((String) value);
			}
			return "";
		});

		return member;
	}

	private InlineParameterMember<String> parentFileMember() {
		InlineParameterMemberImpl<String> member = new InlineParameterMemberImpl<>("parentFile");
		member.setInlineParameterDef(createDef(String.class));
		member.setTitle(CoreProperties.getString("String_ParentFile"));
		member.setValueSupport(value -> {
			if (value instanceof String) {
				String file = FileUtil.getParent((String) value, 1);
				if (file != null && !file.endsWith(File.separator)) {
					file += File.separator;
				}
				return file;
			}
			return "";
		});
		// This second assignment replaces the String definition set above, so the parent path
		// exposes these same file-path members again.
		member.setInlineParameterDef(new FilePathInlineParameterDef());
		return member;
	}

	@Override
	public Class<String> getType() {
		return String.class;
	}

	@Override
	public Class<? extends IDataProperty> getPropertyType() {
		return FilePathProperty.class;
	}
}
