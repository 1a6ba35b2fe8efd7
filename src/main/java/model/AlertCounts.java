/*
 * A mutable holder with one image address per home alarm button, numbered one to five.
 */
package model;

/**
 * Image addresses of the five home alarm buttons, read from the server's BUTTONS folder
 * (but1..but5): 1 SOS, 2 fire, 3 assistance, 4 on my way, 5 I am here. An address not sent by the
 * server stays "", and the button keeps its packaged image.
 */
public class AlertCounts {

    /**
     * All start as "", so a getter returns null only if its setter was given null. If the server
     * sends only but1 and but3, buttons 2, 4 and 5 keep "".
     */
    private String button1Url = "";
    private String button2Url = "";
    private String button3Url = "";
    private String button4Url = "";
    private String button5Url = "";

    public String getButton1Url() {
        return button1Url;
    }

    public void setButton1Url(String button1Url) {
        this.button1Url = button1Url;
    }

    public String getButton2Url() {
        return button2Url;
    }

    public void setButton2Url(String button2Url) {
        this.button2Url = button2Url;
    }

    public String getButton3Url() {
        return button3Url;
    }

    public void setButton3Url(String button3Url) {
        this.button3Url = button3Url;
    }

    public String getButton4Url() {
        return button4Url;
    }

    public void setButton4Url(String button4Url) {
        this.button4Url = button4Url;
    }

    public String getButton5Url() {
        return button5Url;
    }

    public void setButton5Url(String button5Url) {
        this.button5Url = button5Url;
    }
}
