/*
 * Rejects a string containing a run of limitNum consecutive characters that also appears in a
 * dictionary entry, read either forwards or backwards. limitNum and dictionary come from the base
 * class.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.AccountInfoRuleDictionaryExpressionSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotContainsContinuousCharsDictionaryRuleCheckerProvider
        extends DictionaryRuleBaseCheckerProvider {

    /**
     * Field initializers run after the superclass constructor, so this reads the dictionary as it
     * stands once that constructor returns.
     */
    private List<String> dictionaryVariants = expandWithReversals(dictionary);

    public NotContainsContinuousCharsDictionaryRuleCheckerProvider(AccountInfoRuleDictionaryExpressionSetting expressionSetting) {
        super(expressionSetting);
    }

    @Override
    public void check(String toCheckString, HashMap<String, String> extraparams, String lang) {
        if (containsContinuousChars(toCheckString.toCharArray())) {
            throwError(lang);
        }
    }

    /**
     * Example with limitNum 3 and entry "abcdef" (variants "abcdef" and "fedcba"): in "x9cde", the
     * 'c' is found at index 2 and c, d, e all match, giving true. "dcb" matches through "fedcba".
     */
    private boolean containsContinuousChars(char[] sourceChars) {
        for (String variant : dictionaryVariants) {
            char[] variantChars = variant.toCharArray();
            // The last start position is length - limitNum, so sourceChars[i + j] stays in range;
            // strings shorter than limitNum never match.
            for (int i = 0; i <= sourceChars.length - limitNum; i++) {
                char c = sourceChars[i];
                for (int index = variant.indexOf(c); index != -1; index = variant.indexOf(c, index + 1)) {
                    // This occurrence of c is too close to the end of the variant for a full run,
                    // and later occurrences are closer still, so the search moves on.
                    if (index + limitNum > variant.length()) {
                        break;
                    }

                    int checkNumber = 0;
                    for (int j = 0; j < limitNum && sourceChars[i + j] == variantChars[index + j]; j++) {
                        checkNumber++;
                    }

                    if (checkNumber == limitNum) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private List<String> expandWithReversals(List<String> sources) {
        List<String> results = new ArrayList<>();
        for (String source : sources) {
            results.add(source);
            results.add(new StringBuffer(source).reverse().toString());
        }
        return results;
    }

}
