/*
 * Validates file paths in a fixed order. Empty input passes. Input containing "server=" passes
 * without the pattern, unless the static Tool.isPathDisabled2Point flag is set and the input also
 * holds "..". Any ".." fails while that flag is set. All other input must match pathPattern
 * through the base class, and the flag is read on every call.
 */
package com.torrerio.validator;

import com.torrerio.services.util.Tool;
import com.torrerio.validation.constraints.FilePathNoSpecialChars;

import java.util.regex.Pattern;

import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class FilePathValidatorForCharSequence
    extends AbstractPatternValidatorForCharSequence<FilePathNoSpecialChars> {

  /**
   * Allows an optional prefix of a drive such as "C:" or of "." or "..", and an optional leading
   * separator. After that come separator-ended segments and an optional last name, none of which
   * may contain \ ? / * | < > : ". So C:\dir\file.txt matches and a*b does not.
   */
  private final static Pattern pathPattern =
    Pattern.compile("^(?:(?:[a-zA-Z]:|\\.{1,2})?[\\\\/]?(?:[^\\\\?/*|<>:\"]+[\\\\/])*)"
      + "(?:(?:[^\\\\?/*|<>:\"]+?)(?:\\.[^.\\\\?/*|<>:\"]+)?)?$");

  public FilePathValidatorForCharSequence() {
    super(pathPattern);
  }

    @Override
    public boolean isValid(final CharSequence inputString,
                           final ConstraintValidatorContext constraintValidatorContext){
        if (StringUtils.isEmpty(inputString)) {
            return true;
        }
        if(StringUtils.contains(inputString, "server=") && !(Tool.isPathDisabled2Point && StringUtils.contains(inputString, ".."))){
            return true;
        }

        if (Tool.isPathDisabled2Point) {
            if(StringUtils.contains(inputString, "..")){
                return false;
            }
        }

        return super.isValid(inputString, constraintValidatorContext);
    }

}
