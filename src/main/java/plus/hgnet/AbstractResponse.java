package plus.hgnet;

public abstract class AbstractResponse {}
