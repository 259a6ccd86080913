// Stand-in for droidninja.filepicker.models.sort.SortingTypes of the file picker library
// (com.droidninja:filepicker), which no registry serves.
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    NAME,
    TYPE,
    SIZE,
    NONE
}
