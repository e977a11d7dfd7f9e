/*
 * Empty marker type taken by package-private constructors, which ignore it, even null.
 */
package lorrodor.common.codec;

class PrivateCtorTag {
  PrivateCtorTag() {
  }
}
