package app.ui;

import drawing.CanvasImage;
import drawing.Graphics;

/*
 * 图像按钮
 *
 */
public class ImageButton extends MapObject {

    /**
     * 根据位置、半径和半宽度创建图像按钮
     *
     * @param positionX     按钮的X坐标
     * @param positionY     按钮的Y坐标
     * @param radius        按钮的半径
     * @param halfWidth     按钮的半宽度
     * @param normalImage   普通状态的图像
     * @param selectedImage 选中状态的图像
     */
    public ImageButton(int positionX, int positionY, int radius, int halfWidth,
                       CanvasImage normalImage, CanvasImage selectedImage) {
        // This form passes an explicit half width to MapObject. The other constructor leaves that
        // to MapObject.
        super(positionX, positionY, radius, halfWidth);
        this.setImages(normalImage, selectedImage);
    }

    /**
     * 使用非选中状态和选中状态的图像初始化按钮
     *
     * @param positionX     按钮的X坐标
     * @param positionY     按钮的Y坐标
     * @param radius        按钮的半径
     * @param normalImage   普通状态的图像
     * @param selectedImage 选中状态的图像
     */
    public ImageButton(int positionX, int positionY, int radius,
                       CanvasImage normalImage, CanvasImage selectedImage) {
        // There is no half width here, so MapObject's three-argument constructor decides the
        // bounds.
        super(positionX, positionY, radius);
        this.setImages(normalImage, selectedImage);
    }

    /**
     * 在地图中渲染图像按钮
     *
     * @param renderer 用于渲染的图形对象
     */
    @Override
    public void draw(Graphics renderer) {
        // 初始化渲染图像为普通图像
        CanvasImage imageToRender = this.normalImage;

        // 如果按钮被选中且选中图像可用，使用选中图像进行渲染
        if (this.hovered && this.selectedImage != null) {
            // A null selected image falls back to the normal one, so a button can use a single
            // image. The normal image itself is not checked.
            imageToRender = this.selectedImage;
        }

        // 在按钮的位置渲染图像
        renderer.drawImage(imageToRender, this.x, this.y, 18);
    }

    /**
     * 设置按钮的图像
     *
     * @param normalImage   How a button looks when not selected
     * @param selectedImage How a button looks when selected
     */
    public void setImages(CanvasImage normalImage, CanvasImage selectedImage) {
        // Set the image that will be used when the button is not selected
        this.normalImage = normalImage;

        // Set the image that will be used when the button is selected
        this.selectedImage = selectedImage;
    }

    private CanvasImage normalImage;

    /**
     * This may be null. draw then shows normalImage while hovered.
     */
    private CanvasImage selectedImage;

}
