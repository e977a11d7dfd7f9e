package renvelia.ui3;

class IconUpdater implements Runnable {

   private final SpinnerButton owner;

   IconUpdater(SpinnerButton owner) {
      this.owner = owner;
   }

   public void run() {
      owner.setIcon(SpinnerButton.iconOf(owner));
   }

}
