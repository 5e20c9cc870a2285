/**
 * One glyph of a laid out line: the row of the glyph tables and the column of its form.
 */
public final class Cell {
    public int row;
    public int col;

    public Cell(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
