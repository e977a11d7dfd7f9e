package renvelia.preferences;

// marker type for the package level constructor of LocaleComboRenderer
class ConstructorMarker {
}
