package com.zallador.wsstack.tools.auth;

import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.auth.AuthUtils;
import com.zallador.wsstack.commons.auth.PasswordException;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * This class is used to reset (change) the password value stored in an Axis2
 * configuration file. It should be started with the configuration file as
 * argument; the new password is read from standard input.
 *
 */
public class ResetPassword {
    
    /**
     * The main method that starts this tool.
     * 
     * @param args
     *            the configuration file path, optionally accompanied by the
     *            <code>-verbose</code> and <code>-storePlain</code> options
     * @throws IOException
     */
    public static void main(final String[] args) throws IOException {
        System.out.println(Resources.getMessage("WSSTLI0000"));
        if (args.length == 0) {
            printUsage();
            return;
        }
        boolean verbose = false;
        boolean hashPassword = true;
        String filePath = null;
        File axis2Xml = null;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("-")) {
                if (arg.equals("-verbose")) {
                    verbose = true;
                } else if (!arg.equals("-storePlain")) {
                    System.err.println(Resources.getMessage("WSSTLI0001", arg)); // invalid
                    // argument
                    printUsage();
                    return;
                } else {
                    hashPassword = false;
                }
            } else {
                filePath = arg;
                if (filePath == null || filePath.trim().length() == 0) {
                    System.err.println(Resources.getMessage("WSSTLI0002")); // file
                    // path not specified
                    printUsage();
                    return;
                }
                if (filePath.startsWith("\"") && filePath.length() > 1) {
                    filePath = filePath.substring(1);
                }
                if (filePath.endsWith("\"")) {
                    filePath = filePath.substring(0, filePath.length() - 1);
                }
                axis2Xml = new File(filePath);
            }
        }
        if (axis2Xml == null) {
            System.err.println(Resources.getMessage("WSSTLI0003")); // configuration
            // file not
            // specified
            // as
            // argument
            printUsage();
            return;
        }
        if (!axis2Xml.exists()) {
            System.out.println(Resources.getMessage("WSSTLI0004", axis2Xml // file
                    // does
                    // not
                    // exist
                    .getAbsolutePath()));
            return;
        }
        if (!axis2Xml.isFile()) {
            System.out.println(Resources.getMessage("WSSTLI0005", axis2Xml // is
                    // not
                    // a
                    // file
                    .getAbsolutePath()));
            return;
        }
        if (!axis2Xml.canWrite()) {
            System.out.println(Resources.getMessage("WSSTLI0006", axis2Xml // cannot
                    // write
                    .getAbsolutePath()));
            return;
        }
        if (verbose) {
            System.out.println(Resources.getMessage("WSSTLI0007", axis2Xml // will
                    // change
                    // the
                    // password
                    .getAbsolutePath()));
        }
        Scanner s = new Scanner(System.in);
        System.out.print(Resources.getMessage("WSSTLI0008")); //$NON-NLS-1$
        String newPassword = s.nextLine();
        try {
            boolean changePasswordNow = false;
            if (AuthUtils.isPasswordValid(newPassword)) {
                changePasswordNow = true;
            } 
            if (changePasswordNow) {
                AuthUtils.changePassword(axis2Xml, hashPassword, newPassword);
                System.out.println(Resources.getMessage("WSSTLI0009")); // success
            } else {
                System.err.println(Resources.getMessage("WSSTLW0012")); // password
                // not
                // valid
                return;
            }
        } catch (PasswordException e) {
            System.out.println(Resources.getMessage("WSSTLI0010", e.getMessage())); // failure
            if (verbose) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show usage information for this tool.
     */
    private static void printUsage() {
        System.out.println(Resources.getMessage("WSSTLI0011")); // usage
    }

}
