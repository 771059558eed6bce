/*
 * Finds which block columns and tile-aligned cells can hold a spawn area that overlaps the ring
 * between minimum and maximum distance from a center. The constructor validates the inputs and
 * fixes a tile-aligned range to scan. The iterator walks that range row by row. Both the iterator
 * and allowsColumn go through intersects, which tests a box against the ring. Cell.split quarters
 * an even-sized cell.
 */
package com.ixnoria.common.spawn;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the tile-aligned cells whose spawn area can overlap the ring
 * between the minimum and maximum distance around a center point.
 */
public final class SpawnAreaCoverage implements Iterable<SpawnAreaCoverage.Cell> {
    private final double x, z, minimum, maximum;
    private final int size, tileSize;
    private final double half;
    private final int firstX, firstZ, lastX, lastZ;

    public record Cell(int x, int z, int size) {
        public List<Cell> split() {
            if (size < 2 || size % 2 != 0)
                throw new IllegalStateException("Cell subdivision requires an even size of at least 2");
            int half = size / 2;
            // Cell(0, 0, 16) splits into 8-wide cells at (0,0), (8,0), (0,8) and (8,8); addExact
            // throws on int overflow.
            int right = Math.addExact(x, half);
            int bottom = Math.addExact(z, half);
            return List.of(new Cell(x, z, half), new Cell(right, z, half),
                    new Cell(x, bottom, half), new Cell(right, bottom, half));
        }
    }

    public SpawnAreaCoverage(double x, double z, double minimum, double maximum, int size) {
        this(x, z, minimum, maximum, size, size);
    }

    public SpawnAreaCoverage(double x, double z, double minimum, double maximum,
                             int size, int tileSize) {
        if (!Double.isFinite(x) || !Double.isFinite(z)
                || !Double.isFinite(minimum) || !Double.isFinite(maximum)
                || minimum < 0.0 || maximum < minimum || size < 1 || tileSize < 1)
            throw new IllegalArgumentException("Invalid spawn coverage dimensions");
        this.x = x;
        this.z = z;
        this.minimum = minimum;
        this.maximum = maximum;
        this.size = size;
        this.tileSize = tileSize;
        half = size / 2.0;
        // Bounds are aligned with floorDiv. For x 0, maximum 16, size 1 and tileSize 16, firstX is
        // cellStart(-17) = -32 and lastX is cellStart(15) = 0, which gives columns -32, -16 and 0.
        firstX = cellStart(floor(x - maximum - half));
        firstZ = cellStart(floor(z - maximum - half));
        lastX = cellStart(Math.addExact(floor(x + maximum - half), size - 1));
        lastZ = cellStart(Math.addExact(floor(z + maximum - half), size - 1));
    }

    public boolean allowsColumn(int blockX, int blockZ) {
        return intersects(blockX - size + 1.0 + half, blockZ - size + 1.0 + half,
                blockX + 1.0 + half, blockZ + 1.0 + half);
    }

    private boolean intersects(double lowX, double lowZ, double highX, double highZ) {
        // With a zero maximum the ring is just the center point, so the test becomes point-in-box
        // with exclusive upper edges.
        if (maximum == 0.0) return x >= lowX && x < highX && z >= lowZ && z < highZ;
        highX = Math.nextDown(highX);
        highZ = Math.nextDown(highZ);
        // near is the distance from the center to the closest point of the box (zero when the
        // center is inside), and far is the distance to the farthest corner. The box touches the
        // ring when near is within maximum and far reaches minimum. For a ring from 10 to 20
        // around the origin, box [0,5)x[0,5) fails because far squared is about 50, below 100.
        double nearX = Math.max(lowX - x, Math.max(0.0, x - highX));
        double nearZ = Math.max(lowZ - z, Math.max(0.0, z - highZ));
        double farX = Math.max(Math.abs(lowX - x), Math.abs(highX - x));
        double farZ = Math.max(Math.abs(lowZ - z), Math.abs(highZ - z));
        return nearX * nearX + nearZ * nearZ <= maximum * maximum
                && farX * farX + farZ * farZ >= minimum * minimum;
    }

    private int cellStart(int value) {
        return Math.toIntExact((long) Math.floorDiv(value, tileSize) * tileSize);
    }

    private static int floor(double value) {
        return Math.toIntExact((long) Math.floor(value));
    }

    @Override
    public Iterator<Cell> iterator() {
        return new Iterator<>() {
            // Longs let column and row step past lastX or lastZ without int overflow.
            private long column = firstX;
            private long row = firstZ;
            private Cell next;

            @Override public boolean hasNext() {
                while (next == null && row <= lastZ) {
                    int cellX = Math.toIntExact(column);
                    int cellZ = Math.toIntExact(row);
                    column += tileSize;
                    if (column > lastX) { column = firstX; row += tileSize; }
                    // A cell's box is the union of the allowsColumn boxes of its tileSize by
                    // tileSize columns, so a cell is skipped only when none of its columns could
                    // pass.
                    if (intersects(cellX - size + 1.0 + half,
                            cellZ - size + 1.0 + half,
                            cellX + tileSize + half,
                            cellZ + tileSize + half)) next = new Cell(cellX, cellZ, tileSize);
                }
                return next != null;
            }

            @Override public Cell next() {
                // hasNext caches next, so calling hasNext repeatedly does not skip cells.
                if (!hasNext()) throw new NoSuchElementException();
                Cell value = next;
                next = null;
                return value;
            }
        };
    }
}
