/*
 * Maps EngineType values to lowercase names and back, using a table built once from the names the
 * enum type registers.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.EngineType;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * {@link com.torrerio.data.EngineType} 类型转换器。
 *
 * 将引擎类型对象转换为对应引擎的名称。
 */
public class EngineTypeConvertor extends TargetStringConvertor<EngineType> {

    /**
     * Built once at class load. Keys are lowercased so that lookups ignore case. A name is stored
     * only when parsing it yields an EngineType.
     */
    private static Map<String, EngineType> engineTypesByName = new HashMap<String, EngineType>(){{
        Arrays.stream(com.torrerio.data.Enum.getNames(EngineType.class))
        .forEach(name -> {
            com.torrerio.data.Enum e = com.torrerio.data.Enum.parse(EngineType.class, name);
            if (e instanceof EngineType) {
                put(name.toLowerCase(), (EngineType) e);
            }
        });
    }};

    @Override
    public Class<EngineType> getSourceType() {
        return EngineType.class;
    }

    /**
     * 将引擎类型对象转换为对应的名称。
     *
     * @param engineType 引擎类型
     * @return 引擎类型名称
     */
    @Override
    protected String internalValueTo(EngineType engineType) {
        // Finds the name by comparing each stored value by identity. When nothing matches,
        // including a null engineType, it returns the literal "unkown". If two names map to one
        // value, the first in the map's iteration order wins.
        return engineTypesByName.entrySet().stream()
                .filter(entry -> entry.getValue() == engineType)
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse("unkown");
    }

    /**
     * 将引擎类型名称转换为引擎类型对象，转换为空时默认返回UDBX
     *
     * @param engineTypeName 引擎类型名称
     * @return 引擎类型对象
     */
    @Override
    protected EngineType internalValueOf(String engineTypeName) {
        // The name is lowercased before lookup, so "UDBX" finds key "udbx". A null name looks up
        // "udbx", and a name that is not in the table falls back to EngineType.UDBX, so the result
        // is never null.
        return Optional.ofNullable(engineTypesByName.get(Optional.ofNullable(engineTypeName).map(String::toLowerCase).orElse("udbx"))).orElse(EngineType.UDBX);
    }
}
