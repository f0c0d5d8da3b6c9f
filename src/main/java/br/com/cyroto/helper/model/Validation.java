/*
 * Mutable bundle of six independent boolean flags. A new instance has only waitin set to true, and
 * all the others are false. Every setter writes its flag directly with no checks, so any mix of
 * flags can be true at once.
 */
package br.com.cyroto.helper.model;

public class Validation {

    /**
     * This is the only flag that starts as true, so a fresh instance reports waitin with every
     * other flag false.
     */
    private boolean waitin = true;
    private boolean serviceActived = false;
    private boolean helperChegou = false;
    private boolean confirmChegou = false;
    private boolean avaliar = false;
    private boolean isFinish = false;

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public boolean isWaitin() {
        return waitin;
    }

    public boolean isAvaliar() {
        return avaliar;
    }

    public void setAvaliar(boolean avaliar) {
        this.avaliar = avaliar;
    }

    public boolean isConfirmChegou() {
        return confirmChegou;
    }

    public void setConfirmChegou(boolean confirmChegou) {
        this.confirmChegou = confirmChegou;
    }

    public boolean isHelperChegou() {
        return helperChegou;
    }

    public void setHelperChegou(boolean helperChegou) {
        this.helperChegou = helperChegou;
    }

    /**
     * Declared apart from its getter, and like the other setters it does not clear or set any
     * related flag.
     */
    public void setWaitin(boolean waitin) {
        this.waitin = waitin;
    }

    public boolean isServiceActived() {
        return serviceActived;
    }

    public void setServiceActived(boolean serviceActived) {
        this.serviceActived = serviceActived;
    }
}
