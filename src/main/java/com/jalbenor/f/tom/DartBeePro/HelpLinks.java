package com.jalbenor.f.tom.DartBeePro;

/**
 * Holds the link to the help document.
 */

public final class HelpLinks {

    /**
     * Public and not final, so any code can reassign this link at run time.
     */
    public static String helpUrl = "https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/edit?usp=sharing";
}
