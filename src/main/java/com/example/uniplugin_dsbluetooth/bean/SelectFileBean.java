/*
 * Holds one file path in a mutable field, which stays null until setPdf_path is called.
 */
package com.example.uniplugin_dsbluetooth.bean;

/**
 * The path of the file chosen in the file chooser.
 */
public class SelectFileBean {
    private String pdf_path;

    public String getPdf_path() {
        return pdf_path;
    }

    public void setPdf_path(String pdf_path) {
        this.pdf_path = pdf_path;
    }
}
