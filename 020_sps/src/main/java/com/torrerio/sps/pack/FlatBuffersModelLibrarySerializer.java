/*
 * Converts between a ModelLibrary and its FlatBuffers ModelLibraryMsg in both directions.
 * serializeFrom reads a message into a new ModelLibrary: groups, models, security entries,
 * description, references, properties, title and version. serializeTo writes a library into the
 * builder and returns the offset of its root table; the caller must still finish the builder.
 * Workflows and process configs go through two helper serializers that write into the same
 * builder. Passwords are decoded on read and encrypted on write with the library's secret key
 * through ModelLibraryUtil.
 */
package com.torrerio.sps.pack;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.StringVector;
import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.builder.FlatBuffersWorkflowSerializer;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelLibraryMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.NamespaceMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.NamespaceMsgT;
import com.torrerio.sps.core.serializer.flatbuf.message.PropertyMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.SecurityMsg;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.processes.WorkflowProcess;
import com.torrerio.sps.processes.WorkflowProcessConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 模型库序列化器。
 * 
 */
public class FlatBuffersModelLibrarySerializer {

	/**
	 * Shared with both helper serializers, so every offset they return points into this one buffer
	 * and can be combined here.
	 */
	private final FlatBufferBuilder builder;
	private final FlatBuffersWorkflowSerializer workflowSerializer;
	private final FlatBuffersWorkflowProcessConfigSerializer configSerializer;

	public FlatBuffersModelLibrarySerializer(FlatBufferBuilder builder) {
		this.builder = builder;
		workflowSerializer = new FlatBuffersWorkflowSerializer(this.builder);
		configSerializer = new FlatBuffersWorkflowProcessConfigSerializer(this.builder);
	}

	/**
	 * A null message gives a null library. Otherwise the result is built field by field from the
	 * message's accessors.
	 */
	public ModelLibrary serializeFrom(ModelLibraryMsg modelLibraryMessage) {
		if (modelLibraryMessage == null) {
			return null;
		}
		ModelLibrary modelLibrary = new ModelLibrary(modelLibraryMessage.id());
		modelLibrary.setName(modelLibraryMessage.name());

		// The model groups are read from the unpacked object form of the message. The other fields
		// are read straight from the buffer.
		NamespaceMsgT[] modelGroups = modelLibraryMessage.unpack().getModelGroups();
		// 添加命名空间信息
		for (NamespaceMsgT namespaceMsgT : modelGroups) {
			modelLibrary.addModelGroup(namespaceMsgT.getNamespace(), namespaceMsgT.getNamespaceTitle());
		}
		// 添加模型流程
		ModelMsg.Vector models = modelLibraryMessage.modelsVector();
		for (int i = 0; i < models.length(); i++) {
			// A model for which ModelLibraryUtil.getWorkflowProcess returns null is skipped, so
			// the library can hold fewer processes than the message has models.
			Optional.ofNullable(ModelLibraryUtil.getWorkflowProcess(models.get(i), modelLibraryMessage.name(), modelLibraryMessage.id()))
					.ifPresent(workflowProcess -> modelLibrary.addWorkflowProcess(workflowProcess));
		}

		// 处理模型库安全配置信息
		SecurityMsg.Vector securityMsgs = modelLibraryMessage.securityVector();
		ModelLibrarySecurity modelLibrarySecurity = new ModelLibrarySecurity();
		// The key is kept on the security object so that serializeTo can encrypt the passwords
		// again with the same key.
		modelLibrarySecurity.setSecretKey(modelLibraryMessage.secretKey());
		modelLibrarySecurity.setIsUnlimitedExecution(modelLibraryMessage.isUnlimitedExecution());
		for (int i = 0; i < securityMsgs.length(); i++) {
			SecurityMsg securityMsg = securityMsgs.get(i);
			PwdPermission pwdPermission = new PwdPermission();
			// The stored password is decoded with the library's secret key before it is kept.
			// serializeTo reverses this with encryptPassword and the same key.
			String originPassword = ModelLibraryUtil.decodePassword(securityMsg.password(), modelLibraryMessage.secretKey());
			pwdPermission.setIsOwnerPassword(securityMsg.isSuperPassword());
			pwdPermission.setPassword(originPassword);
			StringVector permissions = securityMsg.permissionsVector();
			for (int j = 0; j < permissions.length(); j++) {
				pwdPermission.addLibraryPermission(ConvertorUtils
						.tryConvert(permissions.get(j), ModelLibraryPermission.class));
			}
			StringVector modelIds = securityMsg.modelIdsVector();
			// The loop bound comes from modelIdsLength, while the values are read from the vector
			// fetched just above.
			for (int index = 0; index < securityMsg.modelIdsLength(); index++) {
				pwdPermission.addModelId(modelIds.get(index));
			}
			modelLibrarySecurity.addPwdPermission(pwdPermission);
		}
		modelLibrary.setModelLibrarySecurity(modelLibrarySecurity);

		// 添加模型描述
		modelLibrary.setDescription(modelLibraryMessage.description());

		// 添加引用信息
		PropertyMsg.Vector modelReferenceMaps = modelLibraryMessage.modelReferenceMapVector();
		// The reference map and property vectors may be absent from the message, so each is used
		// only when present.
		if (modelReferenceMaps != null) {
			for (int i = 0; i < modelReferenceMaps.length(); i++) {
				PropertyMsg propertyMsg = modelReferenceMaps.get(i);
				Optional.ofNullable(propertyMsg.valuesVector()).ifPresent(values -> {
					for (int j = 0; j < values.length(); j++) {
						// A key with several values calls the setter once per value. For example,
						// key k with values [x, y] makes two calls: (k, x) and then (k, y).
						modelLibrary.setModelReferenceMap(propertyMsg.key(), values.get(j));
					}
				});
			}
		}
		// 添加模型库属性信息
		PropertyMsg.Vector modelLibraryProperties = modelLibraryMessage.modelLibraryPropertiesVector();
		if (modelLibraryProperties != null) {
			for (int i = 0; i < modelLibraryProperties.length(); i++) {
				PropertyMsg propertyMsg = modelLibraryProperties.get(i);
				Optional.ofNullable(propertyMsg.valuesVector()).ifPresent(values -> {
					for (int j = 0; j < values.length(); j++) {
						modelLibrary.setProperty(propertyMsg.key(), values.get(j));
					}
				});
			}
		}

		// Title and version are set last and taken from the message unchanged.
		modelLibrary.setTitle(modelLibraryMessage.title());
		modelLibrary.setVersion(modelLibraryMessage.version());
		return modelLibrary;
	}

	/**
	 * 将模型库属性转换为ModelLibraryMessage. <br>
	 * 
	 * @param modelLibrary
	 *            {@link ModelLibrary } 实例
	 * @return 返回模型库消息在缓冲区中的偏移量
	 */
	public int serializeTo(ModelLibrary modelLibrary) {
		// A null library returns offset 0, which FlatBuffers treats as an absent field.
		if (modelLibrary == null) {
			return 0;
		}
		// 获取安全配置信息
		ModelLibrarySecurity modelLibrarySecurity = modelLibrary.getModelLibrarySecurity();
		// The library must have a security object here; its secret key encrypts every password
		// written below.
		List<PwdPermission> pwdPermissions = modelLibrarySecurity.getPwdPermissions();
		ArrayList<Integer> securities = new ArrayList<>();
		// 加密密码
		pwdPermissions.forEach(pwdPermission -> {
			int[] permissions = FlatBuffersUtil.createListStringOffsets(builder,
					pwdPermission.convertModelLibraryPermissionsToString());
			int[] modelIds = FlatBuffersUtil.createListStringOffsets(builder, pwdPermission.getModelIds());
			boolean isOwnerPassword = pwdPermission.getIsOwnerPassword();
			String encryptedPassword = ModelLibraryUtil.encryptPassword(pwdPermission.getPassword(),
					modelLibrarySecurity.getSecretKey());
			securities.add(SecurityMsg.createSecurityMsg(builder,
					FlatBuffersUtil.createStringOffset(builder, encryptedPassword), isOwnerPassword,
					SecurityMsg.createPermissionsVector(builder, permissions),
					SecurityMsg.createPermissionsVector(builder, modelIds)));
		});
		List<WorkflowProcess> workflowProcesses = modelLibrary.getWorkflowProcesses();
		ArrayList<Integer> modelMessagesOffsets = new ArrayList<>();
		for (int i = 0; i < workflowProcesses.size(); i++) {
			WorkflowProcess workflowProcess = workflowProcesses.get(i);
			IWorkflow workflow = workflowProcess.getWorkflow();
			String tempOwner = workflow.getOwner();
			// The owner is blanked so the serialized workflow carries an empty owner. The original
			// value is put back after the model is written, leaving the caller's workflow as it
			// was.
			workflow.setOwner("");
			int workflowOffset = workflowSerializer.serializeToOffset(workflow);
			WorkflowProcessConfig config = workflowProcess.getConfig();
			int configOffset = configSerializer.serializeTo(config);
			Name name = workflowProcess.getName();
			Namespace namespace = name.getNamespace();
			// 重构name名称 与名称所在模型库一致
			com.torrerio.sps.core.Name newName = ModelLibraryUtil.createName(namespace.getNamespace(), name.getSimpleName(), modelLibrary.getName(), namespace.getTitle(), name.getTitle(), name.getDescription());
			if (newName != null) {
				// The stored title comes from the original name, not the rebuilt one.
				int modelOffset = ModelMsg.createModelMsg(builder, workflowOffset, configOffset,
						FlatBuffersUtil.createStringOffset(builder, newName.getSimpleName()),
						FlatBuffersUtil.createStringOffset(builder, newName.getNamespace().getNamespace()),
						FlatBuffersUtil.createStringOffset(builder, newName.getNamespace().getTitle()),
						FlatBuffersUtil.createStringOffset(builder, name.getTitle()));
				modelMessagesOffsets.add(modelOffset);
			}
			workflow.setOwner(tempOwner);
		}

		Map<String, Set<String>> modelReferenceMap = modelLibrary.getModelReferenceMap();
		ArrayList<Integer> propertyMsgOffsets = new ArrayList<>();
		modelReferenceMap.forEach((key, value) -> {
			int keyOffset = FlatBuffersUtil.createStringOffset(builder, key);
			// The set is copied into a list because the offset helper takes a list. Each key
			// becomes one PropertyMsg holding all of its values.
			List<String> deleteIds = new ArrayList<>(value);
			int[] values = FlatBuffersUtil.createListStringOffsets(builder, deleteIds);
			propertyMsgOffsets.add(PropertyMsg.createPropertyMsg(builder,
					keyOffset, 0, true,
					PropertyMsg.createValuesVector(builder, values)));
		});

		ArrayList<Integer> namespaceMsgOffsets = new ArrayList<>();
		modelLibrary.getModelGroupings().forEach(namespaceT -> namespaceMsgOffsets
				.add(NamespaceMsg.createNamespaceMsg(builder,
						FlatBuffersUtil.createStringOffset(builder, namespaceT.getNamespace()),
						FlatBuffersUtil.createStringOffset(builder, namespaceT.getTitle()),
						FlatBuffersUtil.createStringOffset(builder, namespaceT.getDescription()))));
		ArrayList<Integer> modelLibraryPropertiesOffsets = new ArrayList<>();
		modelLibrary.getProperties().forEach((key, value) -> {
			int keyOffset = FlatBuffersUtil.createStringOffset(builder, key);
			List<String> deleteIds = new ArrayList<>(value);
			int[] values = FlatBuffersUtil.createListStringOffsets(builder, deleteIds);
			modelLibraryPropertiesOffsets.add(PropertyMsg.createPropertyMsg(builder,
					keyOffset, 0, true,
					PropertyMsg.createValuesVector(builder, values)));
		});
		// Every child vector and string is finished before the root table is started. The returned
		// offset is the library table.
		return ModelLibraryMsg.createModelLibraryMsg(builder,
				ModelLibraryMsg.createModelsVector(builder, FlatBuffersUtil.listIntegerToArray(modelMessagesOffsets)),
				ModelLibraryMsg.createSecurityVector(builder, FlatBuffersUtil.listIntegerToArray(securities)),
				FlatBuffersUtil.createStringOffset(builder, modelLibrarySecurity.getSecretKey()),
				FlatBuffersUtil.createStringOffset(builder, modelLibrary.getName()),
				FlatBuffersUtil.createStringOffset(builder, modelLibrary.getDescription()),
				FlatBuffersUtil.createStringOffset(builder, modelLibrary.getId()),
				ModelLibraryMsg.createModelReferenceMapVector(builder,
						FlatBuffersUtil.listIntegerToArray(propertyMsgOffsets)),
				FlatBuffersUtil.createStringOffset(builder, modelLibrary.getTitle()),
				FlatBuffersUtil.createStringOffset(builder, modelLibrary.getVersion()),
				ModelLibraryMsg.createModelGroupsVector(builder,
						FlatBuffersUtil.listIntegerToArray(namespaceMsgOffsets)),
				modelLibrarySecurity.getIsUnlimitedExecution(),
				ModelLibraryMsg.createModelGroupsVector(builder,
						FlatBuffersUtil.listIntegerToArray(modelLibraryPropertiesOffsets)));
	}
}
