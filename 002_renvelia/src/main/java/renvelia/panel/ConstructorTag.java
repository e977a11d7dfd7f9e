package renvelia.panel;

//marker for internal constructors
class ConstructorTag {}
