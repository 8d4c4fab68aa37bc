/*
 * Reads and writes the FlatBuffers table for a model configuration. The table has five fields:
 * vectors of input, output and data-item config tables in slots 0 to 2, and English and Chinese
 * title strings in slots 3 and 4. pack turns a WorkflowProcessConfigMsgT into bytes, building the
 * children first and then the table. The accessors read fields straight from a ByteBuffer once
 * getRootAs or __assign has set the table position. unpack and unpackTo read those fields back
 * into a new object. The nested Vector class reads a vector of these tables.
 */
package com.torrerio.sps.core.serializer.flatbuf.message;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** 模型配置消息 */
public final class WorkflowProcessConfigMsg extends Table {
    /**
     * Calls a method of the FlatBuffers runtime. If the runtime on the classpath lacks that
     * method, this call fails with a linkage error.
     */
    public static void ValidateVersion() {
        Constants.FLATBUFFERS_22_10_26();
    }

    public static WorkflowProcessConfigMsg getRootAsWorkflowProcessConfigMsg(ByteBuffer _bb) {
        return getRootAsWorkflowProcessConfigMsg(_bb, new WorkflowProcessConfigMsg());
    }

    /**
     * Passing in an existing obj lets the caller reuse one accessor and avoid an allocation.
     */
    public static WorkflowProcessConfigMsg getRootAsWorkflowProcessConfigMsg(
            ByteBuffer _bb, WorkflowProcessConfigMsg obj) {
        // This changes the byte order of the caller's buffer. FlatBuffers data is always
        // little-endian, so reads would be wrong without it.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the buffer position is the root table's offset from that position; for
        // example, position 0 holding 12 places the table at byte 12.
        return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }

    /**
     * A null object gives 0, which a parent's addOffset treats as the default, so the field is
     * left out.
     */
    public static int pack(
            FlatBufferBuilder builder, WorkflowProcessConfigMsgT _o) {
        if (_o == null) {
            return 0;
        }
        // 输入配置项
        final int _inputs;
        if (_o.getInputs() != null) {
            // Each child table is packed first and its offset is kept in list order, so the vector
            // keeps the order of the source array.
            final int[] inputs = new int[_o.getInputs().length];
            int _i = 0;
            for (com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsgT _e :
                    _o.getInputs()) {
                inputs[_i++] =
                        com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsg.pack(
                                builder, _e);
            }
            _inputs = createInputsVector(builder, inputs);
        } else {
            // A null array leaves the field absent. An empty array instead produces a real vector
            // of length 0.
            _inputs = 0;
        }
        // 输出配置项
        final int _outputs;
        if (_o.getOutputs() != null) {
            final int[] outputs = new int[_o.getOutputs().length];
            int _i = 0;
            for (com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsgT _e :
                    _o.getOutputs()) {
                outputs[_i++] =
                        com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsg.pack(
                                builder, _e);
            }
            _outputs = createOutputsVector(builder, outputs);
        } else {
            _outputs = 0;
        }
        // 数据组件配置项
        final int _dataItems;
        if (_o.getDataItems() != null) {
            final int[] dataItems = new int[_o.getDataItems().length];
            int _i = 0;
            for (com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsgT _e :
                    _o.getDataItems()) {
                dataItems[_i++] =
                        com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsg.pack(
                                builder, _e);
            }
            _dataItems = createDataItemsVector(builder, dataItems);
        } else {
            _dataItems = 0;
        }
        // 英文名
        final int _englishTitle =
                _o.getEnglishTitle() == null ? 0 : builder.createString(_o.getEnglishTitle());
        // 中文名
        final int _chineseTitle =
                _o.getChineseTitle() == null ? 0 : builder.createString(_o.getChineseTitle());
        // All five offsets now refer to finished objects, so the table can safely point at them.
        return createWorkflowProcessConfigMsg(
                builder, _inputs, _outputs, _dataItems, _englishTitle, _chineseTitle);
    }

    public void __init(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
    }

    public WorkflowProcessConfigMsg __assign(int _i, ByteBuffer _bb) {
        __init(_i, _bb);
        return this;
    }

    /**
     * Each call creates a new accessor object; the two-argument form below lets one accessor be
     * reused.
     */
    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsg inputs(int j) {
        return inputs(new com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsg(), j);
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsg inputs(
            com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsg obj, int j) {
        // Vtable slot 4 is field 0, and each later field is 2 bytes further on (6, 8, 10, 12).
        // __offset returns 0 when the field is absent.
        int o = __offset(4);
        return o != 0
                ? obj.__assign(
                        __indirect(__vector(o) + j * 4),
                        bb)
                : null;
    }

    public int inputsLength() {
        int o = __offset(4);
        // An absent vector and an empty vector both give 0.
        return o != 0 ? __vector_len(o) : 0;
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsg.Vector inputsVector() {
        return inputsVector(
                new com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsg.Vector());
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsg.Vector inputsVector(
            com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsg.Vector obj) {
        int o = __offset(4);
        // The element size of 4 matches the 4-byte offsets stored in the vector. Without the field
        // this returns null rather than an empty vector.
        return o != 0 ? obj.__assign(__vector(o), 4, bb) : null;
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsg
            outputs(int j) {
        return outputs(new com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsg(), j);
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsg outputs(
            com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsg obj, int j) {
        // Slot 6 is field 1, and element access works as for inputs.
        int o = __offset(6);
        return o != 0
                ? obj.__assign(
                        __indirect(__vector(o) + j * 4),
                        bb)
                : null;
    }

    public int outputsLength() {
        int o = __offset(6);
        return o != 0 ? __vector_len(o) : 0;
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsg.Vector outputsVector() {
        return outputsVector(
                new com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsg.Vector());
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsg.Vector outputsVector(
            com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsg.Vector obj) {
        int o = __offset(6);
        return o != 0 ? obj.__assign(__vector(o), 4, bb) : null;
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsg
            dataItems(int j) {
        return dataItems(
                new com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsg(), j);
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsg
            dataItems(
                    com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsg obj,
                    int j) {
        // Slot 8 is field 2, and element access works as for inputs.
        int o = __offset(8);
        return o != 0
                ? obj.__assign(
                        __indirect(__vector(o) + j * 4),
                        bb)
                : null;
    }

    public int dataItemsLength() {
        int o = __offset(8);
        return o != 0 ? __vector_len(o) : 0;
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsg.Vector
            dataItemsVector() {
        return dataItemsVector(
                new com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsg.Vector());
    }

    public com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsg.Vector dataItemsVector(
            com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsg.Vector obj) {
        int o = __offset(8);
        return o != 0 ? obj.__assign(__vector(o), 4, bb) : null;
    }

    /** 英文名 */
    public String englishTitle() {
        final int o = __offset(10);
        // The string is read from the field's location o + bb_pos. An absent title gives null,
        // which is not the same as an empty string.
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer englishTitleAsByteBuffer() {
        // Returns a view over the title's UTF-8 bytes with element size 1, without decoding them,
        // or null when the field is absent.
        return __vector_as_bytebuffer(10, 1);
    }

    public ByteBuffer englishTitleInByteBuffer(ByteBuffer _bb) {
        // Same as the method above, but it is set on the caller's buffer instead of creating a new
        // one.
        return __vector_in_bytebuffer(_bb, 10, 1);
    }

    /** 中文名 */
    public String chineseTitle() {
        final int o = __offset(12);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer chineseTitleAsByteBuffer() {
        return __vector_as_bytebuffer(12, 1);
    }

    public ByteBuffer chineseTitleInByteBuffer(ByteBuffer _bb) {
        return __vector_in_bytebuffer(_bb, 12, 1);
    }

    public static int createWorkflowProcessConfigMsg(
            FlatBufferBuilder builder,
            int inputsOffset,
            int outputsOffset,
            int dataItemsOffset,
            int englishTitleOffset,
            int chineseTitleOffset) {
        // The 5 passed to startTable must be one more than the highest slot used. Each add call's
        // slot number, not its place in this list, decides which field it fills.
        builder.startTable(5);
        WorkflowProcessConfigMsg.addChineseTitle(builder, chineseTitleOffset);
        WorkflowProcessConfigMsg.addEnglishTitle(builder, englishTitleOffset);
        WorkflowProcessConfigMsg.addDataItems(builder, dataItemsOffset);
        WorkflowProcessConfigMsg.addOutputs(builder, outputsOffset);
        WorkflowProcessConfigMsg.addInputs(builder, inputsOffset);
        // The returned offset is what a parent vector or finish expects.
        return WorkflowProcessConfigMsg.endWorkflowProcessConfigMsg(builder);
    }

    /**
     * With the manual path (start, add calls, end), any vectors and strings must be built before
     * this call.
     */
    public static void startWorkflowProcessConfigMsg(FlatBufferBuilder builder) {
        builder.startTable(5);
    }

    public static void addInputs(FlatBufferBuilder builder, int inputsOffset) {
        // A value of 0 equals the default, so the builder skips it unless it is set to force
        // defaults, and the field then reads as absent.
        builder.addOffset(0, inputsOffset, 0);
    }

    public static int createInputsVector(FlatBufferBuilder builder, int[] data) {
        // The arguments are a 4-byte element size, the element count, and 4-byte alignment for the
        // vector.
        builder.startVector(4, data.length, 4);
        // The builder writes from the end of its buffer toward the front, so adding in reverse
        // puts data[0] first when the vector is read.
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }

    public static void startInputsVector(FlatBufferBuilder builder, int numElems) {
        // After this, the caller must add exactly numElems offsets in reverse order and then call
        // builder.endVector().
        builder.startVector(4, numElems, 4);
    }

    public static void addOutputs(FlatBufferBuilder builder, int outputsOffset) {
        builder.addOffset(1, outputsOffset, 0);
    }

    public static int createOutputsVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }

    public static void startOutputsVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static void addDataItems(FlatBufferBuilder builder, int dataItemsOffset) {
        builder.addOffset(2, dataItemsOffset, 0);
    }

    public static int createDataItemsVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }

    public static void startDataItemsVector(FlatBufferBuilder builder, int numElems) {
        builder.startVector(4, numElems, 4);
    }

    public static void addEnglishTitle(FlatBufferBuilder builder, int englishTitleOffset) {
        builder.addOffset(3, englishTitleOffset, 0);
    }

    public static void addChineseTitle(FlatBufferBuilder builder, int chineseTitleOffset) {
        builder.addOffset(4, chineseTitleOffset, 0);
    }

    /**
     * This may only be called after startWorkflowProcessConfigMsg or startTable(5), and after the
     * add calls.
     */
    public static int endWorkflowProcessConfigMsg(FlatBufferBuilder builder) {
        return builder.endTable();
    }

    public static void finishWorkflowProcessConfigMsgBuffer(FlatBufferBuilder builder, int offset) {
        // This writes the root offset that getRootAsWorkflowProcessConfigMsg later reads at the
        // buffer's position.
        builder.finish(offset);
    }

    public static void finishSizePrefixedWorkflowProcessConfigMsgBuffer(
            FlatBufferBuilder builder, int offset) {
        // This puts an extra 4-byte length in front of the data. getRootAsWorkflowProcessConfigMsg
        // reads the first int as the root offset, so a reader must advance the position by 4
        // first.
        builder.finishSizePrefixed(offset);
    }

    public WorkflowProcessConfigMsgT unpack() {
        final WorkflowProcessConfigMsgT _o = new WorkflowProcessConfigMsgT();
        unpackTo(_o);
        return _o;
    }

    /**
     * Absent vectors come back as empty arrays, not null. A WorkflowProcessConfigMsgT with null
     * inputs therefore packs to an absent field and unpacks to a zero-length array, while absent
     * titles stay null.
     */
    public void unpackTo(WorkflowProcessConfigMsgT _o) {
        {
            final com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsgT[] _e =
                    new com.torrerio.sps.core.serializer.flatbuf.message.ConfigInputMsgT[inputsLength()];
            for (int _i = 0; _i < inputsLength(); ++_i) {
                // inputs(_i) is called twice for each element, creating two accessors, and each
                // child is unpacked into its own object.
                _e[_i] = (inputs(_i) != null ? inputs(_i).unpack() : null);
            }
            _o.setInputs(_e);
        } // 输入配置项
        {
            final com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsgT[] _e =
                    new com.torrerio.sps.core.serializer.flatbuf.message.ConfigOutputMsgT[outputsLength()];
            for (int _i = 0; _i < outputsLength(); ++_i) {
                _e[_i] = (outputs(_i) != null ? outputs(_i).unpack() : null);
            }
            _o.setOutputs(_e);
        } // 输出配置项
        {
            final com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsgT[] _e =
                    new com.torrerio.sps.core.serializer.flatbuf.message.ConfigDataItemMsgT[dataItemsLength()];
            for (int _i = 0; _i < dataItemsLength(); ++_i) {
                _e[_i] = (dataItems(_i) != null ? dataItems(_i).unpack() : null);
            }
            _o.setDataItems(_e);
        } // 数据组件配置项
        _o.setEnglishTitle(englishTitle()); // 英文名
        _o.setChineseTitle(chineseTitle()); // 中文名
    }

    /**
     * Gives indexed access to a vector of these tables, where each element is a 4-byte offset to a
     * table.
     */
    public static final class Vector extends BaseVector {
        public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) {
            __reset(_vector, _element_size, _bb);
            return this;
        }

        public WorkflowProcessConfigMsg get(int j) {
            return get(new WorkflowProcessConfigMsg(), j);
        }

        public WorkflowProcessConfigMsg get(WorkflowProcessConfigMsg obj, int j) {
            // __element(j) finds slot j in the vector and __indirect follows its offset to the
            // table. j is not checked against the vector length.
            return obj.__assign(__indirect(__element(j), bb), bb);
        }
    }
}
