/*
 * Command-line entry point that reads one line from standard input, asking again while it is
 * blank, and prints it encrypted with StringEncryptionUtil's root key.
 */
package com.torrerio.services.util;

import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;

public class StringEncryptionCLI {

    public static void main(String[] args) {
        print("");
        String toEncrypt = null;
        do {
            print("Enter a string to be encrypted : ");
            // At end of input nextLine throws NoSuchElementException.
            toEncrypt = new Scanner(System.in).nextLine();
            checkNotBlank(toEncrypt);
        } while (StringUtils.isBlank(toEncrypt));

        print("\nThe result of encryption :\n");
        // If encryption fails, the input is printed unchanged, without the ENC@[ ] wrapper.
        print(StringEncryptionUtil.encrypt(toEncrypt));
        print("\n\n");
    }

    static void checkNotBlank(String toEncrypt) {
        if (StringUtils.isBlank(toEncrypt)) {
            print("\nThe entered string cannot be blank!\n");
        }
    }
    
    private static void print(String str) {
        System.out.println(str == null ? "" : str);
    }

}
