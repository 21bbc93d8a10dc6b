/*
 * Immutable pair of a grid cell's label and the number that MySetAdapter reports when that cell is
 * tapped.
 */
package cn.galvitra.plauncher;

/**
 * AppsetActivity 网格中的一格：显示的文字和点击时报告的编号。
 */
public class Item {
    private final String text;
    private final int number;

    public Item(String text, int number) {
        this.text = text;
        this.number = number;
    }

    public String getText() {
        return text;
    }

    public int getNumber() {
        return number;
    }
}
