package lorrodor.common.f;

/**
 * Root of the shared constant interfaces of the application.
 */
public interface CommonConstants {
}
