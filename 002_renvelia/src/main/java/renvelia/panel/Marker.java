package renvelia.panel;

//marker interface
interface Marker {}
